package billing;

/**
 * How often a subscription product bills.
 */
public enum BillingPeriod {
    WEEKLY, MONTHLY, THREE_MONTHLY, SIX_MONTHLY, ANNUAL
}
