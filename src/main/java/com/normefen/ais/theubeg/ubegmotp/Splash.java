package com.normefen.ais.theubeg.ubegmotp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

// Activity شاشة الإقلاع البسيطة مع تحقق إذن READ_PHONE_STATE ثم الانتقال لشاشة القائمة بعد تأخير قصير
public class Splash extends AppCompatActivity {
    
   // فحص إذن READ_PHONE_STATE وطلبه عند الحاجة
   private boolean checkPhonePermission() {
      // Returns true only when already granted. Otherwise it asks with code 1004 and waits for
      // onRequestPermissionsResult.
      if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
         return true;
      } else {
         requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE }, 1004);
         return false;
      }
   }

   // يفتح OTPList ثم Finish
   void openNextScreen() {
      // فحص الأذونات أولاً
      if (checkPhonePermission()) {
         startActivity(new Intent(Splash.this, OTPList.class));
         // Finishing here means Back from OTPList does not return to the splash.
         finish();
      }
   }

   // التقاط نتيجة طلب الأذونات والانتقال للشاشة التالية عند الموافقة
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
     super.onRequestPermissionsResult(requestCode, permissions, grantResults);
     if (requestCode == 1004) {
       // A denial leaves the splash on screen with no further attempt.
       if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
         return;
       } else {
         openNextScreen();
       }
     }
   }

   // تأخير قصير لشاشة الإقلاع ثم فحص الإذن والانتقال
   @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.activity_splash);

         // After 3000 ms the permission check runs and moves on to OTPList when it passes.
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openNextScreen();
            }
         }, 3000);
       }
        
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
          return true;
    }
}
