/*
 * Ad-removal offer operations: a countdown timer, a purchase click event, and visibility.
 */
package com.zenrolio.foundation.advertising.mediation;

import events.PurchaseClickEvent;

public interface IAdRemovalBehavior
{

    void startCountDownTimer();
    PurchaseClickEvent getPurchaseClickedEvent();
    void hide();
    void show();

}
