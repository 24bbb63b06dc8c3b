// Stand-in for React Native's ReactActivityDelegate: it hands the activity's creation, destruction
// and results to the application's ReactHost.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final ReactActivity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mMainComponentName;
  }

  protected ReactHost getReactHost() {
    return ((ReactApplication) mActivity.getApplication()).getReactHost();
  }

  /**
   * Only resumes the host; React Native's delegate loads the main component here and resumes the
   * host in onResume.
   */
  public void onCreate(Bundle savedInstanceState) {
    getReactHost().onHostResume(mActivity);
  }

  public void onDestroy() {
    getReactHost().onHostDestroy(mActivity);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    getReactHost().onActivityResult(mActivity, requestCode, resultCode, data);
  }
}
