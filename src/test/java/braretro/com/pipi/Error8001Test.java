package braretro.com.pipi;

import android.content.Intent;

import org.junit.Test;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.SaveData;
import braretro.com.pipi.Controllers.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class Error8001Test extends AppHarness {

    @Test
    public void aRefusedSocketLoginClearsTheDataAndOpensTheLoginScreen() throws Exception {
        signIn("Alice", "Tan");
        SaveData.saveStringData("auth_primary_key", "1|wrong-secret|Facebook");
        openMain();

        await("signed out", () -> MyApplication.getUser_2() == null);
        assertNull(SaveData.getStringData("auth_token"));
        Intent login;
        do {
            login = nextStarted();
        } while (login != null && (login.getComponent() == null || !login.getComponent().getClassName().equals(LoginActivity.class.getName())));
        await("login screen", () -> true);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
