/*
 * Contract for an overseas payment flow: start it, then receive the activity result.
 */
package com.cyviza.sdk.listener;

import android.content.Intent;

public interface IOverseaPay {

    void payMent();

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
