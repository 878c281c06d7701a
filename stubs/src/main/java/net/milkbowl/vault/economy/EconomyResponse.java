// Stand-in for the Vault API (net.milkbowl.vault.economy.EconomyResponse): only what this project calls.
package net.milkbowl.vault.economy;

/** The outcome of a deposit or withdrawal. */
public class EconomyResponse {

    public enum ResponseType { SUCCESS, FAILURE, NOT_IMPLEMENTED }

    /** The amount changed. */
    public final double amount;
    /** The balance after the change. */
    public final double balance;
    public final ResponseType type;
    /** Why it failed, or null. */
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
