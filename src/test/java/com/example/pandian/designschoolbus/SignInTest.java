package com.example.pandian.designschoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

public class SignInTest extends AppTestCase {

    private Activity signIn(String id, String password) {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.l_editText2)).setText(id);
        ((EditText) login.findViewById(R.id.l_editText3)).setText(password);
        click(login, R.id.l_login);
        await("the sign-in answer", () -> toast() != null);
        return login;
    }

    @Test
    public void rightPasswordSavesSessionAndOpensWelcome() {
        Activity login = signIn("S1001", "pass1001");
        assertEquals(" Welcome to S1001", toast());
        assertEquals("Studentdetails", nextScreen(login));
        assertEquals("S1001", session().getString("fid", null));
        assertEquals("BA11", session().getString("bid", null));
        assertEquals("pass1001", session().getString("pwd", null));
        assertEquals("1", session().getString("status", null));
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        Activity login = signIn("S1001", "wrong");
        assertEquals("check your username and password", toast());
        assertNull(nextScreen(login));
        assertNull(session().getString("status", null));
    }
}
