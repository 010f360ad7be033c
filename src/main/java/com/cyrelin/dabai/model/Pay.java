package com.cyrelin.dabai.model;

/**
 * An order the server made for a doctor's service (AddOrder): its number and the money to pay.
 */
public class Pay {

	private int out_trade_no;
	private String money;

	public int getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(int out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
