package a.b.f.a;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the support library's obfuscated name a.b.f.a.a (ContextCompat): only the member
 * this project calls. a(Context, String) is checkSelfPermission: 0 when granted, -1 when denied.
 */
public class a_2 {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
