/*
 * Pairs a total count with a list of HealthRecipeInfo; the total is stored on its own and is not
 * derived from the list's size, and toString prints each recipe through the recipe's own toString.
 */
package com.cyrelin.dabai.model;

import java.util.List;

public class HealthMove {

	private int total;
	private List<HealthRecipeInfo> recipe;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<HealthRecipeInfo> getRecipe() {
		return recipe;
	}

	public void setRecipe(List<HealthRecipeInfo> recipe) {
		this.recipe = recipe;
	}

	@Override
	public String toString() {
		return "HealthMove [total=" + total + ", recipe=" + recipe + "]";
	}
}
