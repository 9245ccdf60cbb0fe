package android.support.v7.app;

/**
 * Stand-in for the support library's android.support.v7.app.AppCompatActivity: only the members
 * this project calls, all inherited from c (the obfuscated name of the same class).
 */
public class AppCompatActivity extends c {
}
