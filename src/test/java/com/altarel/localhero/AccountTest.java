/*
 * Robolectric tests of the account screens against a stub server: logging in, skipping login when
 * a session is stored, signing up with an address, signing up through an emailed code, the
 * verification screen's buttons and keys, and logging out. Each test drives the real activities by
 * setting fields and clicking, waits with settle, then checks toasts, the next started activity,
 * the stored preferences and what StubServer recorded. Each test gets its own phone number or
 * email from uniquePhone.
 */
package com.altarel.localhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altarel.localhero.activities.LoginActivity;
import com.altarel.localhero.activities.MapsActivity;
import com.altarel.localhero.activities.SignUpActivity;
import com.altarel.localhero.activities.SignUpFirstActivity;
import com.altarel.localhero.activities.VerificationActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.StubServer;

@RunWith(LocalHeroRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * Builds a fresh LoginActivity on each call, so no view state carries over between attempts;
     * settle runs after the click so the login task's result is in place before the checks.
     */
    private LoginActivity loginWith(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        settle();
        return login;
    }

    @Test
    public void logInLandsOnTheMapWithTheUserStored() {
        // loginWith succeeds with "secret" here and fails with "wrong" below, so that is the
        // password signUpOnServer gives the account.
        String phone = uniquePhone();
        String id = signUpOnServer(phone);
        loginWith(phone, "secret");
        assertEquals(".activities.MapsActivity", nextStartedName());
        assertEquals(id, prefs("my_prefs").getString("id", ""));
        // lat is stored as the exact string the server sent, trailing zero included.
        assertEquals("-33.868820", prefs("my_prefs").getString("lat", ""));
        // The profile name is first and last name joined with a space.
        assertEquals("Test User", prefs("profile").getString("name", ""));
        assertEquals(phone, prefs("profile").getString("phn", ""));
        String token = prefs("logout").getString("token", "");
        // The token kept under "logout" must be among the tokens the server holds for this id,
        // which SaveToken sent.
        assertTrue(StubServer.tokensOf(id).contains(token));
    }

    @Test
    public void logInRefusals() {
        String phone = uniquePhone();
        signUpOnServer(phone);
        // A wrong password reaches the server and fails there; nextStarted is null because no
        // screen opened.
        loginWith(phone, "wrong");
        assertEquals("Invalid phone number or password", latestToast());
        assertNull(nextStarted());
        // An empty password is stopped by the click handler before any request.
        loginWith(phone, "");
        assertEquals("Please enter phone number and password", latestToast());
    }

    @Test
    public void loggedInUserGoesStraightToTheMap() {
        // logIn stores a session directly, so the next LoginActivity finishes in onCreate and
        // starts the map.
        logIn(signUpOnServer(uniquePhone()), "-33.868820", "151.209290");
        // isFinishing is true because onCreate called finish before any view was set.
        assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
        assertEquals(".activities.MapsActivity", nextStartedName());
    }

    /**
     * Fills every SignUpActivity field with valid values and picks a suburb through the search
     * dialog, leaving the street as given, so each refusal test can break one thing at a time.
     */
    private SignUpActivity filledSignUp(String phone, String street) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.editText)).setText("Ann");
        ((EditText) signUp.findViewById(R.id.editText2)).setText("Lee");
        ((EditText) signUp.findViewById(R.id.editText3)).setText("ann@mail.example");
        ((EditText) signUp.findViewById(R.id.editText4)).setText(phone);
        ((EditText) signUp.findViewById(R.id.editText6)).setText("pw1");
        ((EditText) signUp.findViewById(R.id.editText61)).setText("pw1");
        ((Spinner) signUp.findViewById(R.id.editText5)).setSelection(1);
        settle();
        signUp.findViewById(R.id.editText51).performClick();
        EditText search = (EditText) latestDialog().findViewById(R.id.etSearch);
        final ListView list = (ListView) latestDialog().findViewById(R.id.list_sub);
        // The dialog lists four suburbs before any search.
        assertEquals(4, list.getAdapter().getCount());
        search.setText("PARRA");
        // The count changes only after the filter finishes, so the test waits for it; the search
        // is upper case while the name is not, so the match must ignore case.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        // The row view is built through the adapter, so performItemClick gets a real row for
        // position 0.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        assertEquals("Parramatta", ((TextView) signUp.findViewById(R.id.editText51)).getText().toString());
        ((EditText) signUp.findViewById(R.id.editText52)).setText(street);
        ((CheckBox) signUp.findViewById(R.id.checkbox)).setChecked(true);
        return signUp;
    }

    @Test
    public void signUpWithAddress() {
        String phone = uniquePhone();
        SignUpActivity signUp = filledSignUp(phone, "12 Church Street");
        signUp.findViewById(R.id.button).performClick();
        settle();
        assertEquals(".activities.MapsActivity", nextStartedName());
        String id = prefs("my_prefs").getString("id", "");
        assertEquals("-33.815", prefs("my_prefs").getString("lat", ""));
        // The stored suburb joins the street, the picked suburb and "New South Wales" with single
        // spaces.
        assertEquals("12 Church Street Parramatta New South Wales", prefs("profile").getString("suburb", ""));
        assertTrue(StubServer.tokensOf(id).contains(prefs("logout").getString("token", "")));

        grantPermissions();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        settle();
        LatLng at = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().getCameraTarget();
        // The map's camera must start at the latitude stored by sign-up, within 1e-6.
        assertEquals(-33.815, at.latitude, 1e-6);
    }

    @Test
    public void signUpRefusals() {
        // A fresh form with nothing typed.
        SignUpActivity empty = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        empty.findViewById(R.id.button).performClick();
        assertEquals("Please fill all fields", latestToast());

        String phone = uniquePhone();
        // An empty street alone counts as an unfilled field.
        SignUpActivity signUp = filledSignUp(phone, "");
        signUp.findViewById(R.id.button).performClick();
        assertEquals("Please fill all fields", latestToast());
        ((EditText) signUp.findViewById(R.id.editText52)).setText("1 High Street");
        ((EditText) signUp.findViewById(R.id.editText3)).setText("");
        signUp.findViewById(R.id.button).performClick();
        assertEquals("Please fill all fields", latestToast());
        ((EditText) signUp.findViewById(R.id.editText3)).setText("ann@mail.example");
        ((EditText) signUp.findViewById(R.id.editText61)).setText("other");
        signUp.findViewById(R.id.button).performClick();
        assertEquals("Password doesn't match", latestToast());
        ((EditText) signUp.findViewById(R.id.editText61)).setText("pw1");
        ((CheckBox) signUp.findViewById(R.id.checkbox)).setChecked(false);
        signUp.findViewById(R.id.button).performClick();
        assertEquals("Please read the privacy policy to register", latestToast());

        // Registering the same phone on the server first makes a complete, valid form fail on the
        // server side, with no screen started.
        signUpOnServer(phone);
        SignUpActivity again = filledSignUp(phone, "1 High Street");
        again.findViewById(R.id.button).performClick();
        settle();
        assertEquals("Username with this Phone number already exists", latestToast());
        assertNull(nextStarted());
    }

    /**
     * Fills SignUpFirstActivity, taps next, and requires the code request to succeed by checking
     * that VerificationActivity was started; that screen is then built from the intent the sign-up
     * screen started.
     */
    private VerificationActivity codeSent(String email, String phone) {
        SignUpFirstActivity first = Robolectric.buildActivity(SignUpFirstActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.et_fname)).setText("Bo");
        ((EditText) first.findViewById(R.id.et_lname)).setText("Ray");
        ((EditText) first.findViewById(R.id.et_email)).setText(email);
        ((EditText) first.findViewById(R.id.et_phn)).setText(phone);
        ((EditText) first.findViewById(R.id.et_password)).setText("pw2");
        first.findViewById(R.id.btn_next).performClick();
        settle();
        Intent next = nextStarted();
        assertEquals(".activities.VerificationActivity", next.getComponent().getShortClassName());
        return Robolectric.buildActivity(VerificationActivity.class, next).setup().get();
    }

    @Test
    public void signUpWithEmailedCode() {
        String email = uniquePhone() + "@mail.example";
        // The email is made unique from one fresh number and the phone from another.
        VerificationActivity verification = codeSent(email, uniquePhone());
        assertEquals(email, ((TextView) verification.findViewById(R.id.tvEmail)).getText().toString());
        ((EditText) verification.findViewById(R.id.editTextotp)).setText(StubServer.codeFor(email));
        verification.verify(null);
        settle();
        assertEquals(".activities.MapsActivity", nextStartedName());
        String id = prefs("my_prefs").getString("id", "");
        assertTrue(StubServer.tokensOf(id).contains(prefs("logout").getString("token", "")));

        // at the default place, no marker may be placed
        grantPermissions();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        settle();
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
                .longPress(new LatLng(-23.7, 133.88));
        // Only the opening words of the dialog's message are checked.
        assertTrue(latestDialogMessage().startsWith("You can not currently place location markers."));
    }

    @Test
    public void verificationScreenActions() {
        String email = uniquePhone() + "@mail.example";
        // A fixed phone is used here so the edit check below can compare it exactly.
        VerificationActivity verification = codeSent(email, "0411111111");
        verification.verify(null);
        // With the code field empty, the screen refuses before any request.
        assertEquals("Please enter code", latestToast());
        String code = StubServer.codeFor(email);
        ((EditText) verification.findViewById(R.id.editTextotp)).setText(code.equals("0000") ? "0001" : "0000");
        verification.verify(null);
        settle();
        // A wrong code gives the generic error toast.
        assertEquals("some error occurred", latestToast());

        verification.resend(null);
        settle();
        assertEquals("Verification link has been sent again", latestToast());
        verification.findViewById(R.id.tvhere).performClick();
        settle();
        assertTrue(latestToast().startsWith("Your request for email verification link has been sent"));

        // a volume key leaves the screen open; the back key closes the app
        verification.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(verification.isFinishing());
        verification.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(verification.isFinishing());

        // edit must reopen SignUpFirstActivity with the email and phone as extras, which its
        // onCreate copies into the fields.
        verification.edit(null);
        Intent edit = nextStarted();
        SignUpFirstActivity first = Robolectric.buildActivity(SignUpFirstActivity.class, edit).setup().get();
        assertEquals(email, ((EditText) first.findViewById(R.id.et_email)).getText().toString());
        assertEquals("0411111111", ((EditText) first.findViewById(R.id.et_phn)).getText().toString());

        verification.back(null);
        // back leads to the login screen.
        assertEquals(".activities.LoginActivity", nextStartedName());
    }

    /**
     * Opens the map, clicks the sixth drawer entry, which must ask to confirm logout, then presses
     * the given dialog button and settles.
     */
    private MapsActivity logoutFromDrawer(int button) {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        settle();
        ListView drawer = maps.findViewById(R.id.navlist);
        drawer.performItemClick(drawer.getAdapter().getView(5, null, drawer), 5, 5);
        assertEquals("Are you sure you want to log out?", latestDialogMessage());
        latestDialog().getButton(button).performClick();
        settle();
        return maps;
    }

    @Test
    public void logOut() {
        String phone = uniquePhone();
        signUpOnServer(phone);
        loginWith(phone, "secret");
        String id = prefs("my_prefs").getString("id", "");
        // Drops the map start left by the login, so the last check sees only the screen logout
        // opens.
        nextStarted();
        logoutFromDrawer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Logged Out", latestToast());
        assertEquals("", prefs("my_prefs").getString("id", ""));
        // Logout also writes "no" under "first" in the "check" file.
        assertEquals("no", prefs("check").getString("first", ""));
        // The token registered at login is removed from the server.
        assertTrue(StubServer.tokensOf(id).isEmpty());
        assertEquals(".activities.LoginActivity", nextStartedName());
    }

    @Test
    public void logOutFallsBackToUserExistAndCancelKeepsTheUser() {
        String id = signUpOnServer(uniquePhone());
        // logIn stores a session without registering any token.
        logIn(id, "-33.868820", "151.209290");
        logoutFromDrawer(DialogInterface.BUTTON_NEGATIVE);
        // Cancel leaves the stored id as it was.
        assertEquals(id, prefs("my_prefs").getString("id", ""));

        // no token was ever registered: deletetoken.php refuses, userexist.php logs out
        logoutFromDrawer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", prefs("my_prefs").getString("id", ""));
        assertEquals(".activities.LoginActivity", nextStartedName());
    }
}
