/*
 * Splash screen: it shows its layout with a dark status bar font, then after 2000 ms opens
 * MainActivity and finishes itself.
 */
package com.garretix.waicproject.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garretix.waicproject.R;
import com.garretix.waicproject.tools.ThreadPoolManager;

public class WelconActivity extends BaseActivity {
   private final Runnable openMainRunnable = new Runnable() {
      @Override
      public void run() {
         openMain();
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_welcon);
      if (immersionBar != null)
         immersionBar.statusBarDarkFont(true).init();
      // The runnable is kept in a field so onDestroy can remove it from the shared main handler;
      // otherwise leaving early would still open the main screen later.
      ThreadPoolManager.HANDLER_MAIN.postDelayed(openMainRunnable, 2000);
   }

   @Override
   protected void onDestroy() {
      ThreadPoolManager.HANDLER_MAIN.removeCallbacks(openMainRunnable);
      super.onDestroy();
   }

   private void openMain() {
         startActivity(new Intent(this, MainActivity.class));
      // Finishing means Back from the main screen does not return to the splash screen.
      finish();
   }
}
