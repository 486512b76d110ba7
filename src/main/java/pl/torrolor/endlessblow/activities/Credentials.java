/*
 * Reads the name, password and e-mail fields and sends one of three requests through the REST
 * model, each with an answer callback and a failure callback. Each handler first checks its inputs
 * locally and shows a toast instead of calling the server when they are missing or invalid. A
 * successful login or registration hands the name to GameActivity as an online game and finishes
 * this activity.
 */
package pl.torrolor.endlessblow.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.model.User;
import pl.torrolor.endlessblow.utility.Util;

/**
 * Online entry: log in, register or ask for a forgotten password. The server answers "ok" when it
 * accepts; a server that does not answer offers an error report by e-mail.
 */
public class Credentials extends BaseActivity {

    private EditText etName;
    private EditText etPassword;
    private EditText etEmail;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credentials);

        etName = findViewById(R.id.etCredentialsName);
        etPassword = findViewById(R.id.etCredentialsPassword);
        etEmail = findViewById(R.id.etCredentialsEmail);

        findViewById(R.id.bLogIn).setOnClickListener(v -> logIn());
        findViewById(R.id.bRegister).setOnClickListener(v -> register());
        findViewById(R.id.bForgotPassword).setOnClickListener(v -> forgotPassword());
    }

    private void logIn() {
        final String name = etName.getText().toString();
        // Both fields must be non-empty, with no trimming, so a name made only of spaces passes
        // this check.
        if (name.isEmpty() || etPassword.getText().toString().isEmpty()) {
            toast(R.string.credentials_enter_name_and_password);
            return;
        }
        // Any answer other than exactly "ok" counts as a wrong name or password, including null.
        // The callbacks use the name captured above, not the field's current text.
        getRestModel().checkLogin(new User(name, etPassword.getText().toString()), answer -> {
            if ("ok".equals(answer)) startOnlineGame(name);
            else toast(R.string.credentials_wrong_name_or_password);
        }, t -> Util.composeEmailForCredentialError(this, getString(R.string.credentials_log_in), t.toString()));
    }

    private void register() {
        final String name = etName.getText().toString();
        if (name.isEmpty() || etPassword.getText().toString().isEmpty()) {
            toast(R.string.credentials_enter_name_and_password);
            return;
        }
        // Only registration checks the e-mail; login never reads that field.
        if (!Util.isValidEmail(etEmail.getText().toString())) {
            toast(R.string.credentials_enter_valid_email);
            return;
        }
        getRestModel().addUser(new User(name, etPassword.getText().toString(), etEmail.getText().toString()), answer -> {
            if ("ok".equals(answer)) {
                toast(R.string.credentials_registered);
                startOnlineGame(name);
            } else toast(R.string.credentials_name_taken);
        }, t -> Util.composeEmailForCredentialError(this, getString(R.string.credentials_register), t.toString()));
    }

    private void forgotPassword() {
        // Only the e-mail is sent here; the name and password fields are not read.
        if (!Util.isValidEmail(etEmail.getText().toString())) {
            toast(R.string.credentials_enter_valid_email);
            return;
        }
        getRestModel().forgotPassword(etEmail.getText().toString(), answer -> {
            if ("ok".equals(answer)) toast(R.string.credentials_password_sent);
            else toast(R.string.credentials_email_unknown);
        }, t -> Util.composeEmailForCredentialError(this, getString(R.string.credentials_forgot_password), t.toString()));
    }

    private void startOnlineGame(String login) {
        Intent intent = new Intent(this, GameActivity.class);
        // The game activity receives the online flag and the login under these exact keys, so
        // renaming a key changes what it gets.
        intent.putExtra("onlineGame", true);
        intent.putExtra("userLogin", login);
        startActivity(intent);
        // finish() removes this form from the back stack, so pressing back in the game does not
        // return to it.
        finish();
    }

    private void toast(int message) {
        Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show();
    }
}
