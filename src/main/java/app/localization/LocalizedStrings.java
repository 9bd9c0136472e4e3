/*
 * Maps short message keys to user-facing text in Arabic or English, picking the language from the
 * JVM default locale. localizedString reads the default language on each call and passes the key
 * to arabicString when that language is "ar", and to englishString for every other language. Both
 * lookup methods are linear chains of whole-string, case-insensitive comparisons over the same
 * keys, and both return an empty string for an unknown key. Some texts are templates with %s
 * markers that callers fill after lookup, so a key must carry the same markers in both languages
 * for one set of arguments to work either way.
 */
package app.localization;

import java.util.Locale;

/**
 * Has no fields and keeps no state, so every call depends only on the key and the current default
 * locale. All access goes through the static methods, so callers write
 * LocalizedStrings.localizedString(key) without creating an instance.
 */
public class LocalizedStrings
{
    /**
     * Nothing is cached: the language is read again on every call, so a later Locale.setDefault
     * switches the language on the next lookup. A null key is not checked here; it reaches the
     * chosen method, whose first equalsIgnoreCase call on it throws NullPointerException.
     */
    public static String localizedString(String strValue)
    {
        // getLanguage returns only the language part of the locale, so region variants such as
        // ar_EG and ar_SA both give "ar" and both get Arabic. A default locale with no language
        // gives an empty string, which fails the test below and falls to English.
        String lang = Locale.getDefault().getLanguage();
        // The test is negated so that English is the fallback. For example, "fr" or "en" goes to
        // englishString, while "ar" or "AR" goes to arabicString, because the comparison ignores
        // case.
        if(!lang.equalsIgnoreCase("ar"))
            return englishString(strValue);
        return arabicString(strValue);
    }
    
    /**
     * Public, so a caller can force Arabic whatever the locale. Keys are tested top to bottom and
     * the first match returns at once. Because every test compares the whole string and no two
     * keys are equal, the order of the tests affects only speed, never the result. A null strValue
     * throws NullPointerException at the first comparison.
     */
    public static String arabicString(String strValue)
    {
        // equalsIgnoreCase compares the whole string while ignoring case, so "DevId" and "DEVID"
        // both match here. "devid " with a trailing space matches no key and ends at the
        // empty-string fallback.
        if(strValue.equalsIgnoreCase("devid"))
            return "رقم تعريف الجهاز";
        if(strValue.equalsIgnoreCase("ok"))
            return "موافقة";
        if(strValue.equalsIgnoreCase("cancel"))
            return "الغاء";
        if(strValue.equalsIgnoreCase("copy"))
            return "نـسـخ";
        if(strValue.equalsIgnoreCase("send"))  
            return "ارسال";
        if(strValue.equalsIgnoreCase("yes"))
            return "موافق";
        if(strValue.equalsIgnoreCase("no"))
            return "غير موافق";
        if(strValue.equalsIgnoreCase("password"))
            return "كلمة السر";
        if(strValue.equalsIgnoreCase("devidcopied"))
            return "تم نسخ رقم تعريف الجهاز الى الحافظة.";
        if(strValue.equalsIgnoreCase("dbopenerror"))
            return "خطأ اثناء قراءة قاعدة البيانات";
        // "newversionmsg" and the next key "newversion" share a prefix, but whole-string matching
        // keeps them apart. Passing "newversion" skips this test and matches the next one, so the
        // two tests can appear in either order.
        if(strValue.equalsIgnoreCase("newversionmsg"))
            return "تتوافر الان نسخة جديدة من البرنامج فى المتجر. هل ترغب فى التحديث الان؟";
        if(strValue.equalsIgnoreCase("newversion"))
            return "نسخة جديدة";
        if(strValue.equalsIgnoreCase("newpasswordforprofile"))
            return "برجاء ادخال كلمة سر جديدة للتعريف الجديد.";
        if(strValue.equalsIgnoreCase("otptoken"))
            return "كلمة السر المتغيرة";
        // Template with one %s marker inside quotes; the caller substitutes a single value after
        // lookup. The English text for the same key also has exactly one %s, so the same argument
        // works in both languages.
        if(strValue.equalsIgnoreCase("tokenwillbelocked"))
            return "سيتم ابطال الاداة \"%s\" .";
        if(strValue.equalsIgnoreCase("tokenwillbedeleted"))
            return "سيتم اعادة تفعيل اداة كلمة السر المتغيرة. هل انت متأكد؟";
        if(strValue.equalsIgnoreCase("trialnum"))
            return "كلمة السر للـ \"%s\". المحاولة رقم %d1 من %d2.";
        if(strValue.equalsIgnoreCase("failedtogetotpdata"))
            return "لا يمكن الحصول على بيانات اداة كلمة السر المتغيرة.";
        // Another one-marker template. Like the English entry for this key, its %s sits inside
        // quotes, so the substituted value appears quoted in either language.
        if(strValue.equalsIgnoreCase("profiledeletedsuccess"))
            return "تم محو بيانات اداة كلمة السر المتغيرة \"%s\" بنجاح.";
        if(strValue.equalsIgnoreCase("invalidpassword"))
            return "كلمة السر غير صحيحة.";
        if(strValue.equalsIgnoreCase("otpcopiedtoclipboard"))
            return "تم نسخ قيمة كلمة السر الى الحافظة.";
        if(strValue.equalsIgnoreCase("emptyreturl"))
            return "لا يمكن اعادة كلمة السر المتغيرة الى التطبيق لعدم وجود عنوان الاعادة.";
        if(strValue.equalsIgnoreCase("notsafe"))
            return "تشغيل البرنامج على هذا الجهاز غير موصى بة. التشغيل سيكون على مسئولية المستخدم الشخصية.";
        if(strValue.equalsIgnoreCase("availabletokens"))
            return "الرمــوز المتاحــة";
        if(strValue.equalsIgnoreCase("tokenid"))
            return "رمز تعريف الجهاز";
        if(strValue.equalsIgnoreCase("about"))
            return "حول البرنامج";
        if(strValue.equalsIgnoreCase("manualprof"))  
            return "اضافة تعريف يدوى";
        if(strValue.equalsIgnoreCase("onlineprof"))
            return "اضافة تعريف الــى";
        if(strValue.equalsIgnoreCase("impgoogleprof"))
            return "اضافة تعريف من Google Drive";
        if(strValue.equalsIgnoreCase("impdropboxprof"))
            return "اضافة تعريف من Drop Box";
        if(strValue.equalsIgnoreCase("otpprofile"))
            return "تعريف كلمة سر متغيرة";
        if(strValue.equalsIgnoreCase("pleasewait"))  
            return "برجاء الانتظار ....";
        if(strValue.equalsIgnoreCase("getremotefiles"))
            return "استحضار قائمة الملفات";
        // The error templates here and for filedownloadfail, filereadfail, errorupdate and
        // fileuploadfail each hold exactly one %s, as their English counterparts do. A caller can
        // therefore fill them with one error text without knowing which language was chosen.
        if(strValue.equalsIgnoreCase("filegetfail"))
            return "لا يمكن استحضار قائمة الملفات. الخظأ: %s.";
        if(strValue.equalsIgnoreCase("downloadremotefile"))
            return "تحميل الملف المختار";
        if(strValue.equalsIgnoreCase("filedownloadfail")) 
            return "لا يمكن تحميل الملف. الخظأ: %s.";
        if(strValue.equalsIgnoreCase("pleasefillencpwd"))
            return "برجاء ملء كلمة سر الملف واسم التعريف الجديد وكلمة السر الجديدة";
        if(strValue.equalsIgnoreCase("newprofilename"))
            return "اسم التعريف الجديد";
        if(strValue.equalsIgnoreCase("fillfieldsfirst"))
            return "برجاء ملء كل البيانات المطلوبة.";
        if(strValue.equalsIgnoreCase("filereadfail"))
            return "لا يمكن قراءة الملف. الخظأ: %s.";
        if(strValue.equalsIgnoreCase("invalidfiledata"))
            return "بيانات الملف غير صحيحة.";
        if(strValue.equalsIgnoreCase("failedtosaveprofile"))
            return "لا يمكن حفظ بيانات التعريف الجديد.";
        if(strValue.equalsIgnoreCase("profilecreated"))
            return "تم حفظ بيانات التعريف الجديد.";
        if(strValue.equalsIgnoreCase("availablefiles"))
            return "الملفات الموجودة";
        if(strValue.equalsIgnoreCase("changeprofilename"))
            return "تغيير اسم التعريف";
        if(strValue.equalsIgnoreCase("changepassword")) 
            return "تغيير كلمة الســـر";
        if(strValue.equalsIgnoreCase("tokeninfo"))
            return "بيـانــات الاداة";
        if(strValue.equalsIgnoreCase("exportgoogle"))
            return "تصدير الى Google Drive";
        if(strValue.equalsIgnoreCase("exportdropbox"))
            return "تصدير الى Drop Box";
        if(strValue.equalsIgnoreCase("exportnfc"))
            return "تصدير الى NFC";
        if(strValue.equalsIgnoreCase("pleasefillthefollowing"))
            return "برجاء ملء البيانات التالية:";
        if(strValue.equalsIgnoreCase("newpassword"))
            return "كلمة السـر الجديدة";
        if(strValue.equalsIgnoreCase("newpasswordmismatch"))
            return "خانات كلمة السر الجديدة مختلفة عن احدها الاخر.";
        if(strValue.equalsIgnoreCase("errorupdate"))
            return "لا يمكن تحديث البيانات. الخظأ: %s.";
        if(strValue.equalsIgnoreCase("passwordchangesuccess"))
            return "تم تغيير كلمة السر بنجاح.";
        if(strValue.equalsIgnoreCase("profilechangesuccess"))
            return "تم تغيير اسم التعريف بنجاح.";
        if(strValue.equalsIgnoreCase("pleasefillepwd"))
            return "برجاء ملء كلمة سر الملف:";
        if(strValue.equalsIgnoreCase("uploadtogoogle"))
            return "تصدير الملف الى Google Drive";
        if(strValue.equalsIgnoreCase("uploadtodropbox"))
            return "تصدير الملف الى Drop Box";
        if(strValue.equalsIgnoreCase("fileulpoadsuccess"))
            return "تم تصدير الملف بنجاح.";
        if(strValue.equalsIgnoreCase("fileuploadfail"))
            return "لا يمكن تصدير الملف. الخطأ: %s.";
        if(strValue.equalsIgnoreCase("failedtoreadqr"))
            return "لا يمكن قراءة الكود.";
        if(strValue.equalsIgnoreCase("failedtodecryptdata"))
            return "لا يمكن فك تشفير البيانات.";
        if(strValue.equalsIgnoreCase("invaliddata"))
            return "تم استقبال بيانات خاطئة.";
        // The \n escape puts a line break between the heading and the substituted %s content, so
        // the substituted text starts on its own line. The English text for this key keeps the
        // same break and marker.
        if(strValue.equalsIgnoreCase("transwillbesigned"))
            return "سوف يتم التوقيع والموافقة على البيانات التالية: \n%s";
        if(strValue.equalsIgnoreCase("pleaseselectocra"))
            return "برجاء اختيار تحدى/رد او توقيع اولا.";
        if(strValue.equalsIgnoreCase("pleasefillchallenge"))
            return "برجاء ملء خانة التحدى اولا.";
        if(strValue.equalsIgnoreCase("informationread"))  
            return "تم قراءة البيانات بنجاح.";
        if(strValue.equalsIgnoreCase("failedtogetencryptionpassword"))  
            return "لا يمكن الحصول على كلمة سر التشفير.";
        if(strValue.equalsIgnoreCase("invalidactivationmethod"))  
            return "طريقة تفعيل غير صحيحة للبيانات المستقبلة.";
        if(strValue.equalsIgnoreCase("cannotinstalltokenondevice"))  
            return "لا يمكن تفعيل اداة كلمة السر المتغيرة على هذا الجهاز.";
        if(strValue.equalsIgnoreCase("creatingprofile"))  
            return "انشاء التعريف";
        // The %s is the last part of this text, with no trailing period, so anything substituted
        // ends the message. The English text for this key ends the same way.
        if(strValue.equalsIgnoreCase("errorincommunication"))  
            return "خطأ فى الاتصال. %s";
        if(strValue.equalsIgnoreCase("failedtogetserverresponse"))  
            return "لا يمكن الحصول على رد الخادم.";
        // One-marker template whose %s carries the text passed in by the caller. The English
        // version of this key also has a single %s.
        if(strValue.equalsIgnoreCase("serverretmsg"))  
            return "قام الخادم بارسال الاتى: %s.";
        if(strValue.equalsIgnoreCase("createconfirm"))  
            return "سوف يتم انشاء تعريف جديد. هل ترغب فى البدء؟";
        if(strValue.equalsIgnoreCase("emptypassword"))  
            return "لا يمكن استخدام كلمة سر فارغة.";
        if(strValue.equalsIgnoreCase("weakpassword"))  
            return "لا يمكن استخدام كلمة سر ضعيفة.";
        if(strValue.equalsIgnoreCase("sendingtoserver"))  
            return "ارسال البيانات الى الخادم";
        if(strValue.equalsIgnoreCase("datasent"))  
            return "تم ارسال البيانات الى الخادم";
        if(strValue.equalsIgnoreCase("nonetwork"))  
            return "لا يوجد رابط للانترنت";
        if(strValue.equalsIgnoreCase("callingdriveapi"))  
            return "التواصل مع جوجل درايف";
        if(strValue.equalsIgnoreCase("noresultsgoogledrive"))  
            return "لا توجد نتائج من جوجل درايف";
        if(strValue.equalsIgnoreCase("requestcanceled"))  
            return "تم الغاء الطلب";
        if(strValue.equalsIgnoreCase("requiregoogleplay"))  
            return "هذا التطبيق يستخدم خدمات Google Play .برجاء تثبيت هذه الخدمات اولا.";
        // Ends in %s, like the English "failedtocreatetempfile" text, so the same detail argument
        // fills both languages.
        if(strValue.equalsIgnoreCase("failedtocreatetempfile"))  
            return "لا يمكن انشاء الملف المؤقت. %s";
        if(strValue.equalsIgnoreCase("ttsfailed"))  
            return "لا يمكن الحصول على مكتبة القراءة";
        if(strValue.equalsIgnoreCase("tryagain"))  
            return "برجاء المحاولة مرة اخرى";
        if(strValue.equalsIgnoreCase("sameoldnewpassword"))  
            return "لا يمكن استخدام نفس كلمة السر";
        if(strValue.equalsIgnoreCase("appfoldernotfound"))  
            return "لا يمكن ايجادالملفات الخاصة بالبرنامج";
        if(strValue.equalsIgnoreCase("nofilesfound"))  
            return "لا توجد ملفات";
        if(strValue.equalsIgnoreCase("pleaseselectfile"))  
            return "برجاء اختيار الملف المطلوب";
        if(strValue.equalsIgnoreCase("errorword"))  
            return "خطأ:";
        if(strValue.equalsIgnoreCase("cannotruntokenondevice"))  
            return "لا يمكن استخدام كلمة السر المتغيرة على هذا الجهاز";
        if(strValue.equalsIgnoreCase("tokenserial"))  
            return "الرقم المسلسل للتوكن";
        // The three keys starting with "obi" have matching English entries. Each plain text has no
        // markers, so no formatting step is needed after lookup.
        if(strValue.equalsIgnoreCase("obiinvalidprofiledata"))  
            return "بيانات التعريف غير موجودة. برجاء العودة الى التطبيق السابق";
        if(strValue.equalsIgnoreCase("obinoprofiles"))  
            return "لا توجد تعريفات لاداة كلمة السر المتغيرة. برجاء العودة الى التطبيق السابق";
        if(strValue.equalsIgnoreCase("obipleaseselectprofile"))  
            return "برجاء اختيار احد التعريفات لاكمل العملية";
        if(strValue.equalsIgnoreCase("username"))  
            return "اسم الدخول";
        if(strValue.equalsIgnoreCase("serverurl"))  
            return "عنوات الخادم";
        if(strValue.equalsIgnoreCase("trustsslcert"))  
            return "ثق فى شهادة الخادم";
        if(strValue.equalsIgnoreCase("rootinstalled"))  
            return "تم تثبيت الشهادة";
        if(strValue.equalsIgnoreCase("type"))  
            return "النوع";
        if(strValue.equalsIgnoreCase("seconds"))  
            return "ثانية";
        if(strValue.equalsIgnoreCase("digits"))  
            return "ارقام";
        if(strValue.equalsIgnoreCase("gpssettings"))  
            return "ضبط خدمات الموقع";
        if(strValue.equalsIgnoreCase("gpssettingsnotactive"))  
            return "خدمات الموقع غير مفعلة. هل تريد تفعيلها من خلال قائمة الضبط؟";
        if(strValue.equalsIgnoreCase("settings"))  
            return "تضبيطات";
        if(strValue.equalsIgnoreCase("requestphonestatepermission"))  
            return "يحتاج هذا التطبيق الى الوصول الى حالة التليفون للحصول على رمز التوكن";
        if(strValue.equalsIgnoreCase("requestgetaccount"))  
            return "يحتاج هذا التطبيق الى الوصول الى حساب جوجل لتصدير او استيراد ملفات تعريف التوكن";
        if(strValue.equalsIgnoreCase("requestcamerapermission"))  
            return "يحتاج هذا التطبيق الى الوصول الى الكاميرا لقراءة البار كود";
        if(strValue.equalsIgnoreCase("authorizationrequired"))  
            return "يحتاج هذا التطبيق الى الوصول الى جوجل درايف لتصدير - استيراد ملفات التوكن";
        if(strValue.equalsIgnoreCase("requestlocationpermissions"))  
            return "يحتاج هذا التطبيق الى الوصول الى خدمات الجى بى اس (الموقع)";
        if(strValue.equalsIgnoreCase("profilealreadyconfigured"))  
            return "تعريف التوكن موجود بالفعل";
        // This is the last Arabic key. A key added to the class needs an entry both here and in
        // englishString; otherwise users in the other language get the empty fallback below.
        if(strValue.equalsIgnoreCase("youcanusefp"))  
            return "يمكنك حماية البرنامج باستخدام البصمة. استخدم القائمة السفلية للتفعيل.";
            
            
        // Reached only when none of the 115 tests above matched, after every comparison has run.
        // Returning "" rather than null lets callers display or concatenate the result without a
        // null check, but a misspelled or missing key shows up as blank text instead of failing.
        return "";
    }
    
    /**
     * Mirrors arabicString with the same keys and the same matching rules, and it is also the text
     * every non-Arabic locale gets. Like arabicString it is public, so a caller can force English
     * directly.
     */
    public static String englishString(String strValue)
    {
        // Matching works as in arabicString: whole-string and case-insensitive, with the first
        // match returning at once. A null strValue throws NullPointerException here.
        if(strValue.equalsIgnoreCase("devid")) 
            return "Device Identifier";
        if(strValue.equalsIgnoreCase("ok")) 
            return "Ok";
        if(strValue.equalsIgnoreCase("cancel"))
            return "Cancel";
        if(strValue.equalsIgnoreCase("copy")) 
            return "Copy";
        if(strValue.equalsIgnoreCase("send"))  
            return "Send";
        if(strValue.equalsIgnoreCase("yes"))
            return "Yes";
        if(strValue.equalsIgnoreCase("no"))
            return "No";
        if(strValue.equalsIgnoreCase("password"))
            return "Password";
        if(strValue.equalsIgnoreCase("devidcopied")) 
            return "Device ID value copied to clipboard";
        if(strValue.equalsIgnoreCase("dbopenerror")) 
            return "Error occurred while opening database";
        if(strValue.equalsIgnoreCase("newversionmsg")) 
            return "New version is now available on the store. Would you like to update now?";
        if(strValue.equalsIgnoreCase("newversion")) 
            return "New Version";
        if(strValue.equalsIgnoreCase("otptoken"))  
            return "OTP Token";
        // Template with one quoted %s, like the Arabic entry for the same key, so one argument
        // fills either language.
        if(strValue.equalsIgnoreCase("tokenwillbelocked")) 
            return "Your \"%s\" token profile is removed";
        if(strValue.equalsIgnoreCase("tokenwillbedeleted")) 
            return "Your token profile will be reactivated. Are you sure?";
        if(strValue.equalsIgnoreCase("trialnum"))  
            return "\"%s\" profile password. Trial %d1 of %d2.";
        if(strValue.equalsIgnoreCase("failedtogetotpdata"))  
            return "Failed to get OTP token profile data.";
        if(strValue.equalsIgnoreCase("profiledeletedsuccess"))  
            return "Profile \"%s\" deleted successfully.";
        if(strValue.equalsIgnoreCase("invalidpassword"))  
            return "Invalid password.";
        if(strValue.equalsIgnoreCase("otpcopiedtoclipboard"))  
            return "Current OTP value was copied to clipboard.";
        if(strValue.equalsIgnoreCase("emptyreturl"))  
            return "Can't return OTP value to caller application due to empty URL.";
        if(strValue.equalsIgnoreCase("notsafe"))  
            return "Running the application on this device is on your own responsibility.";
        if(strValue.equalsIgnoreCase("availabletokens")) 
            return "Available Tokens";
        if(strValue.equalsIgnoreCase("tokenid"))
            return "Device ID";
        if(strValue.equalsIgnoreCase("about"))
            return "About";
        if(strValue.equalsIgnoreCase("manualprof"))  
            return "New Manual Profile";
        if(strValue.equalsIgnoreCase("onlineprof"))
            return "New Online Profile";
        if(strValue.equalsIgnoreCase("impgoogleprof"))
            return "Import from Google Drive";
        if(strValue.equalsIgnoreCase("impdropboxprof"))
            return "Import from Drop Box";
        // This key comes later in this method than in arabicString. Since each test compares the
        // whole key and keys do not repeat, the position makes no difference to the result.
        if(strValue.equalsIgnoreCase("newpasswordforprofile"))
            return "Please enter new password for the profile.";
        if(strValue.equalsIgnoreCase("otpprofile"))
            return "OTP Profile";
        if(strValue.equalsIgnoreCase("pleasewait"))  
            return "Please wait....";
        if(strValue.equalsIgnoreCase("getremotefiles"))
            return "Obtaining Files List";
        // Error templates here and for filedownloadfail, filereadfail, errorupdate and
        // fileuploadfail carry a single %s each, in step with the Arabic entries, so callers pass
        // one error text either way.
        if(strValue.equalsIgnoreCase("filegetfail"))
            return "Failed to get files list. Error: %s.";
        if(strValue.equalsIgnoreCase("downloadremotefile"))
            return "Downloading Selected File";
        if(strValue.equalsIgnoreCase("filedownloadfail"))
            return "Failed to download file. Error: %s.";
        if(strValue.equalsIgnoreCase("pleasefillencpwd"))
            return "Please enter file encryption password, new profile name and new profile password:";
        if(strValue.equalsIgnoreCase("newprofilename"))
            return "New Profile Name";
        if(strValue.equalsIgnoreCase("fillfieldsfirst"))
            return "Please fill all fields.";
        if(strValue.equalsIgnoreCase("filereadfail"))
            return "Failed to read file. Error: %s.";
        if(strValue.equalsIgnoreCase("invalidfiledata"))
            return "Invalid file data.";
        if(strValue.equalsIgnoreCase("failedtosaveprofile"))
            return "Failed to save profile data.";
        if(strValue.equalsIgnoreCase("profilecreated"))
            return "Profile created successfully.";
        if(strValue.equalsIgnoreCase("availablefiles"))
            return "Available Files";
        if(strValue.equalsIgnoreCase("changeprofilename"))
            return "Change Profile Name";
        if(strValue.equalsIgnoreCase("changepassword")) 
            return "Change Password";
        if(strValue.equalsIgnoreCase("tokeninfo"))
            return "Token Information";
        if(strValue.equalsIgnoreCase("exportgoogle"))
            return "Export to Google Drive";
        if(strValue.equalsIgnoreCase("exportdropbox"))
            return "Export to Drop Box";
        if(strValue.equalsIgnoreCase("exportnfc"))
            return "Export to NFC token";
        if(strValue.equalsIgnoreCase("pleasefillthefollowing"))
            return "Please fill the following fields:";
        if(strValue.equalsIgnoreCase("newpassword"))
            return "New Password";
        if(strValue.equalsIgnoreCase("newpasswordmismatch"))
            return "New password fields don't match.";
        // Unlike the neighbouring templates, this one places the %s after a full sentence rather
        // than after an "Error:" label. It still has exactly one marker, matching the Arabic
        // entry.
        if(strValue.equalsIgnoreCase("errorupdate"))
            return "Error occurred while updating data. %s.";
        if(strValue.equalsIgnoreCase("passwordchangesuccess"))
            return "Password changed successfully.";
        if(strValue.equalsIgnoreCase("profilechangesuccess"))
            return "Profile name changed successfully.";
        if(strValue.equalsIgnoreCase("pleasefillepwd"))
            return "Please fill file encryption password:";
        if(strValue.equalsIgnoreCase("uploadtogoogle"))
            return "Uploading to Google Drive";
        if(strValue.equalsIgnoreCase("uploadtodropbox"))
            return "Uploading to Dropbox Drive";
        if(strValue.equalsIgnoreCase("fileulpoadsuccess"))
            return "File uploaded successfully.";
        if(strValue.equalsIgnoreCase("fileuploadfail"))
            return "Failed to upload file. Error: %s.";
        if(strValue.equalsIgnoreCase("failedtoreadqr"))
            return "Failed to read QR code data.";
        if(strValue.equalsIgnoreCase("failedtodecryptdata"))
            return "Failed to decrypt data.";        
        if(strValue.equalsIgnoreCase("invaliddata"))
            return "Invalid data received."; 
        // The \n escape puts the substituted content on the line after the heading, which keeps
        // the same layout as the Arabic text for this key.
        if(strValue.equalsIgnoreCase("transwillbesigned"))
            return "The following transaction will be approved and signed:\n%s";
        if(strValue.equalsIgnoreCase("pleaseselectocra"))  
            return "Please select the C/R or Sign process first.";
        if(strValue.equalsIgnoreCase("pleasefillchallenge"))  
            return "Please fill the challenge data first.";
        if(strValue.equalsIgnoreCase("informationread"))  
            return "Information read successfully.";
        if(strValue.equalsIgnoreCase("failedtogetencryptionpassword"))  
            return "Failed to get encryption password.";
        if(strValue.equalsIgnoreCase("invalidactivationmethod"))  
            return "Wrong profile activation method found in data.";
        if(strValue.equalsIgnoreCase("cannotinstalltokenondevice"))  
            return "Can not install token on this device.";
        if(strValue.equalsIgnoreCase("creatingprofile"))  
            return "Creating Profile";
        // Ends directly in %s with no trailing period, matching the Arabic layout for this key, so
        // the substituted detail closes the message.
        if(strValue.equalsIgnoreCase("errorincommunication"))  
            return "Error in communication. %s";
        if(strValue.equalsIgnoreCase("failedtogetserverresponse"))  
            return "Failed to get server response.";
        // Single %s followed by a period. The Arabic entry for this key also has exactly one
        // marker, so the same server text fills both.
        if(strValue.equalsIgnoreCase("serverretmsg"))  
            return "Server returned the following message. %s.";
        if(strValue.equalsIgnoreCase("createconfirm"))  
            return "New profile will be created. Proceed with the creation process?";
        if(strValue.equalsIgnoreCase("emptypassword"))  
            return "Empty password is not allowed.";
        if(strValue.equalsIgnoreCase("weakpassword"))  
            return "Weak passwords are not allowed.";
        if(strValue.equalsIgnoreCase("sendingtoserver"))  
            return "Sending data to server";
        if(strValue.equalsIgnoreCase("datasent"))  
            return "Data sent to server.";
        if(strValue.equalsIgnoreCase("nonetwork"))  
            return "No network connection available.";
        if(strValue.equalsIgnoreCase("callingdriveapi"))  
            return "Calling Drive ...";
        if(strValue.equalsIgnoreCase("noresultsgoogledrive"))  
            return "No results returned from Google Drive.";
        if(strValue.equalsIgnoreCase("requestcanceled"))  
            return "Request cancelled.";
        if(strValue.equalsIgnoreCase("requiregoogleplay"))  
            return "This app requires Google Play Services. Please install Google Play Services on your device and relaunch this app.";
        // The trailing %s takes the same single argument as the Arabic entry for this key.
        if(strValue.equalsIgnoreCase("failedtocreatetempfile"))  
            return "Failed to create temp. file. %s";
        if(strValue.equalsIgnoreCase("ttsfailed"))  
            return "Text To Speech failed";
        if(strValue.equalsIgnoreCase("tryagain"))  
            return "Please try again";
        if(strValue.equalsIgnoreCase("sameoldnewpassword"))  
            return "Can't use the same password";
        if(strValue.equalsIgnoreCase("appfoldernotfound"))  
            return "Application folder not found";
        if(strValue.equalsIgnoreCase("nofilesfound"))  
            return "No files found";
        if(strValue.equalsIgnoreCase("pleaseselectfile"))  
            return "Please select file to download";
        // Short label with a trailing colon and no marker; callers can append their own text after
        // it, as they would with the Arabic entry.
        if(strValue.equalsIgnoreCase("errorword"))  
            return "Error:";
        if(strValue.equalsIgnoreCase("cannotruntokenondevice"))  
            return "Can not run token on this device";
        if(strValue.equalsIgnoreCase("tokenserial"))  
            return "Token Serial Number";
        if(strValue.equalsIgnoreCase("obiinvalidprofiledata"))  
            return "Invalid profile information. Please return to the caller application";
        if(strValue.equalsIgnoreCase("obinoprofiles"))  
            return "No profiles found. Please return to the caller application";
        if(strValue.equalsIgnoreCase("obipleaseselectprofile"))  
            return "Please select token profile to complete the process";
        if(strValue.equalsIgnoreCase("username"))  
            return "User Name";
        if(strValue.equalsIgnoreCase("serverurl"))  
            return "Server URL";
        if(strValue.equalsIgnoreCase("trustsslcert"))  
            return "Trust SSL Certificate";
        if(strValue.equalsIgnoreCase("rootinstalled"))  
            return "Root certificate installed";
        if(strValue.equalsIgnoreCase("type"))  
            return "Type";
        if(strValue.equalsIgnoreCase("seconds"))  
            return "Seconds";
        if(strValue.equalsIgnoreCase("digits"))  
            return "Digits";
        if(strValue.equalsIgnoreCase("gpssettings"))  
            return "GPS Settings";
        if(strValue.equalsIgnoreCase("gpssettingsnotactive"))  
            return "GPS is not enabled. Do you want to go to settings menu?";
        if(strValue.equalsIgnoreCase("settings"))  
            return "Settings";
        if(strValue.equalsIgnoreCase("requestphonestatepermission"))  
            return "This app needs to access your phone state to generate the unique token ID.";
        if(strValue.equalsIgnoreCase("requestgetaccount"))  
            return "This app needs to access your Google account to save/read token file.";
        if(strValue.equalsIgnoreCase("requestcamerapermission"))  
            return "This app needs to access your Camera to read barcode.";
        if(strValue.equalsIgnoreCase("authorizationrequired"))  
            return "Application needs to access Google Drive to import-export token files.";
        if(strValue.equalsIgnoreCase("requestlocationpermissions"))  
            return "Application needs to access GPS services.";
        if(strValue.equalsIgnoreCase("profilealreadyconfigured"))  
            return "Token is already defined.";
        // This is the last English key. New keys go both here and in arabicString so that both
        // languages resolve them.
        if(strValue.equalsIgnoreCase("youcanusefp"))  
            return "You can protect your token using Fingerprint. Use the lower menu to activate.";
        
        
        // Reached after all 115 comparisons fail, so an unknown key costs a full scan before it
        // returns. As in arabicString, the empty string means a missing or misspelled key appears
        // as blank text in the interface rather than raising an error.
        return "";
    }
    
}
