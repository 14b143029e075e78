// Stand-in for Google sign-in (a sign-in service, not rebuilt): answers the app's sign-in request
// with the device's Google account as "googleId".
package googlesignin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoogleSignInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		// With no account the sign-in is left as cancelled, with no data.
		if (accounts.length > 0) {
			setResult(RESULT_FIRST_USER, new Intent().putExtra("googleId", accounts[0].name));
		}
		finish();
	}
}
