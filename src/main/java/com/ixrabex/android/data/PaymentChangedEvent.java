/*
 * Event object that reports, through its public field, whether a payment succeeded.
 */
package com.ixrabex.android.data;

public class PaymentChangedEvent {
    public boolean paymentSuccess;
    public PaymentChangedEvent(boolean paymentSuccess){
        this.paymentSuccess = paymentSuccess;
    }
}
