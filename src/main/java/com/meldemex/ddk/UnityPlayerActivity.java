/*
 * Empty activity that takes all of its behaviour unchanged from UnityPlayerNativeActivity.
 */
package com.meldemex.ddk;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
