package com.lanvemex.android.dtos;

/**
 * One route's balance, read with Gson from the balance array that ApisClass.getUserBalance stores.
 */
public class BalanceDto {
    private String route;
    private String balance;
    private String type;

    public BalanceDto() {
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
