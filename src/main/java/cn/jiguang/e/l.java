/*
 * Finds other installed packages whose exported, enabled services answer the action in
 * JCoreInterface.a_4, and returns them as ComponentName objects. access$3800 queries the
 * PackageManager, skips the package held in cn.jiguang.b.a_2.c_3, and passes each remaining
 * candidate to isServiceAllowed for checks on permission, metadata and a named service class. All
 * message and key text comes from strs, which the static initializer fills once.
 */
package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.c.d;

import java.util.ArrayList;
import java.util.List;

public final class l {
   /**
    * The methods below index this array directly, so the entry order in the initializer decides
    * which text each call site gets.
    */
   static final String[] strs;

   // The strings are stored XOR-masked and unmasked once when the class loads.
   static {
      String[] encoded = new String[] {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
      };
      String[] decoded = new String[encoded.length];
      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();
         for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // The key cycles every five characters: position 7 gives 7 % 5 = 2 and takes the third
            // key. XOR is its own inverse, so the same pass both masks and unmasks.
            switch (pos % 5) {
            case 0:
               key = 46;
               break;
            case 1:
               key = 87;
               break;
            case 2:
               key = 2;
               break;
            case 3:
               key = 32;
               break;
            default:
               key = 60;
               break;
            }
            chars[pos] = (char) (key ^ chars[pos]);
         }
         decoded[index] = new String(chars).intern();
      }
      strs = decoded;
   }

   /**
    * Returns null when context is null or the query matches nothing, but an empty list when
    * services are found and all are filtered out, so callers have to handle both results.
    */
   static List access$3800(Context context) {
      d.c(strs[2], strs[13]);
      List<ComponentName> components;
      if(context == null) {
         d.g(strs[2], strs[11]);
         components = null;
      } else {
         components = new ArrayList<>();
         PackageManager packageManager = context.getPackageManager();
         Intent intent = new Intent();
         intent.setAction(JCoreInterface.a_4);
         List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, 0);
         if(resolveInfos != null && resolveInfos.size() != 0) {
            for(int index = 0; index < resolveInfos.size(); ++index) {
               ResolveInfo resolveInfo = resolveInfos.get(index);
               ServiceInfo serviceInfo = resolveInfo.serviceInfo;
               String name = serviceInfo.name;
               String packageName = serviceInfo.packageName;
               // A candidate is kept only if both names are non-empty, the service is exported and
               // enabled, the package is not the excluded one, and isServiceAllowed accepts it.
               if(name != null && packageName != null && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(packageName) && serviceInfo.exported && serviceInfo.enabled && !cn.jiguang.b.a_2.c_3.equals(packageName) && isServiceAllowed(packageManager, packageName)) {
                  d.c(strs[2], (new StringBuilder()).append(strs[12]).append(packageName).append("").append(name).append("").toString());
                  components.add(new ComponentName(packageName, name));
               }
            }
         } else {
            components = null;
         }
      }

      return components;
   }

   /**
    * Returns at once, because the work runs on a new thread built from an m holding time and
    * context. An OutOfMemoryError, such as a failure to create the thread, is caught so it never
    * reaches the caller.
    */
   public static void a(Context context, long time) {
      try {
         d.c(strs[2], strs[14]);
         new Thread(new m(time, context)).start();
      } catch (OutOfMemoryError e) {
         d.g(strs[2], strs[15]);
      }
   }

   /**
    * Accepts a package only when all three checks pass: it holds the permission named by its
    * package name plus strs[6], its metadata string under strs[8] is exactly 24 characters, and an
    * intent naming class strs[4] resolves to at least one service. Any exception, including an
    * unknown package, yields false.
    */
   private static boolean isServiceAllowed(PackageManager manager, String packageName) {
      if(manager == null || TextUtils.isEmpty(packageName)) {
         d.c(strs[2], strs[10]);
         return false;
      }

      try {
         int permissionResult = manager.checkPermission((new StringBuilder()).append(packageName).append(strs[6]).toString(), packageName);
         ApplicationInfo applicationInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
         if(applicationInfo == null || applicationInfo.metaData == null) {
            return false;
         }

         String metaValue = applicationInfo.metaData.getString(strs[8]);
         Intent intent = new Intent();
         intent.setClassName(packageName, strs[4]);
         List<ResolveInfo> services = manager.queryIntentServices(intent, 0);
         d.e(strs[2], (new StringBuilder()).append(strs[7]).append(permissionResult).append(strs[9]).append(metaValue).append(strs[3]).append(services == null ? strs[5] : Integer.valueOf(services.size())).toString());
         return permissionResult == PackageManager.PERMISSION_GRANTED && services != null && services.size() != 0 && !TextUtils.isEmpty(metaValue) && metaValue.length() == 24;
      } catch (PackageManager.NameNotFoundException e) {
         d.g(strs[2], (new StringBuilder()).append(strs[0]).append(packageName).toString());
         return false;
      } catch (Exception e) {
         d.g(strs[2], (new StringBuilder()).append(strs[1]).append(e).toString());
         return false;
      }
   }
}
