package com.cyrelin.dabai.model;

import java.util.List;

/**
 * One page of a food category's foods, or the foods a search found.
 */
public class HealthFoodList {

	private List<Food> food;

	public List<Food> getFood() {
		return food;
	}

	public void setFood(List<Food> food) {
		this.food = food;
	}
}
