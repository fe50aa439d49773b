/*
 * Signs a user in with email and password through Firebase Auth, then picks a screen by looking
 * the user's uid up in the Realtime Database. A tap on the enter button checks both fields, shows
 * a loading overlay with an animation and starts the sign-in. On success the uid is checked first
 * against every saloon's admin and employee list, then against the keys under "clients". If
 * neither matches, the saloon edit screen opens. A matched user type is saved in preferences
 * before its home screen opens, and that home screen replaces the whole task.
 */
package br.com.garreza.a4one.beauty.controller

import android.content.ContentValues.TAG
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import br.com.garreza.a4one.beauty.R
import br.com.garreza.a4one.beauty.controller.client.MainClientActivity
import br.com.garreza.a4one.beauty.controller.user.EditSaloonActivity
import br.com.garreza.a4one.beauty.controller.user.MainSaloonActivity
import br.com.garreza.a4one.beauty.models.Client
import br.com.garreza.a4one.beauty.models.Saloon
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import android.support.v7.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import unnamed.PreferencesHelper
import com.google.firebase.auth.FirebaseAuthUserCollisionException

class EnterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        setupListeners()
    }

    /**
     * The enter button gets a LoginClickListener, which runs the whole sign-in chain.
     */
    private fun setupListeners() {
        findViewById<AppCompatTextView>(R.id.forget_password).setOnClickListener {
            startActivity(Intent(applicationContext, ForgetPasswordActivity::class.java))
        }

        findViewById<AppCompatImageView>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.enter).setOnClickListener(LoginClickListener())
    }

    /**
     * Email is checked before password, so an empty form shows only the email snackbar, and the
     * method returns before any network call.
     */
    private inner class LoginClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val email = findViewById<AppCompatEditText>(R.id.email).text.toString()
            val password = findViewById<AppCompatEditText>(R.id.password).text.toString()

            if (email.isBlank()) {
                Snackbar.make(findViewById(R.id.email), "Insira o endereço de email", Snackbar.LENGTH_SHORT)
                    .show()
                return
            }

            if (password.isBlank()) {
                Snackbar.make(findViewById(R.id.password), "Insira a senha", Snackbar.LENGTH_SHORT).show()
                return
            }

            // The overlay goes up before the asynchronous sign-in and stays visible through the
            // database lookups until a failure, a cancel or the edit screen hides it.
            findViewById<RelativeLayout>(R.id.loading).visibility = View.VISIBLE

            // The progress image must hold an AnimationDrawable for this cast to succeed.
            val progressDrawable = findViewById<AppCompatImageView>(R.id.progress).drawable
            (progressDrawable as AnimationDrawable).start()

            with(FirebaseAuth.getInstance()) {
                // The error snackbar shows only if the auth instance or the returned task is null.
                // Otherwise the result goes to LoginCompleteListener, registered with the activity
                // so Play services detaches it when the activity stops.
                if (this == null ||
                    signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(this@EnterActivity, LoginCompleteListener(this, this@LoginClickListener, email, password)) == null) {

                    Snackbar.make(
                        findViewById(R.id.email),
                        "Ocorreu um erro inesperado, tente novamente",
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
        }

        private inner class LoginCompleteListener(
            private val auth: FirebaseAuth,
            private val listener: LoginClickListener,
            private val email: String,
            private val password: String
        ) : OnCompleteListener<AuthResult> {

            override fun onComplete(task: Task<AuthResult>) {
                // On success the overlay is left visible and routing continues in
                // checkSaloonAccess with the signed-in uid.
                if (task.isSuccessful) {
                    val firebaseUser = auth.currentUser
                    firebaseUser?.apply { checkSaloonAccess(uid) }
                    return
                }

                findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE

                // Wrong credentials and a user collision get their own messages. Any other
                // exception, or none, gets the generic message.
                when (task.exception) {
                    is FirebaseAuthInvalidCredentialsException -> Snackbar.make(
                        findViewById(R.id.email),
                        "Usuário e/ou senha incorretos",
                        Snackbar.LENGTH_SHORT
                    ).show()
                    is FirebaseAuthUserCollisionException -> Snackbar.make(
                        findViewById(R.id.email),
                        "Usuário já se encontra logado",
                        Snackbar.LENGTH_SHORT
                    ).show()
                    else -> Snackbar.make(
                        findViewById(R.id.email),
                        "Ocorreu um erro inesperado, tente novamente",
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Reads the whole "saloons" node once. The first saloon in iteration order whose admin equals
     * the uid or whose employees contain it wins. For example, with uid "u1", a saloon with admin
     * "u2" and employees ["u1"] matches, and its node key is passed on.
     */
    private fun checkSaloonAccess(uid: String) {
        FirebaseDatabase.getInstance().reference.child("saloons").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (snapshot in dataSnapshot.children) {
                    val saloon = snapshot.getValue(Saloon::class.java)
                    if (saloon == null) continue
                    // A missing employees list is treated as empty, so only the admin field can
                    // match that saloon.
                    val employees = saloon.employees ?: arrayListOf<String>()
                    if (saloon.admin.equals(uid) || employees.contains(uid)) {
                        PreferencesHelper.putInt(this@EnterActivity, PreferencesHelper.userTypeKey, PreferencesHelper.saloonUserType)
                        openSaloonHome(snapshot.key)
                        return
                    }
                }

                // Reached only when no saloon matched, including when "saloons" has no children.
                checkClientAccess(uid)
            }

            // On cancel nothing is opened and the loading overlay is hidden.
            override fun onCancelled(databaseError: DatabaseError) {
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException())
                findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
            }
        })
    }

    /**
     * Client lookup matches on the node key under "clients", not on a field inside the record.
     * Children that cannot be read as a Client are skipped.
     */
    private fun checkClientAccess(uid: String) {
        FirebaseDatabase.getInstance().reference.child("clients").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (snapshot in dataSnapshot.children) {
                    val client = snapshot.getValue(Client::class.java)
                    if (client == null) continue

                    if (snapshot.key.equals(uid)) {
                        // The key is copied into the client object because the uid is only known
                        // from the node key.
                        client.uid = snapshot.key
                        PreferencesHelper.putInt(this@EnterActivity, PreferencesHelper.userTypeKey, PreferencesHelper.clientUserType)
                        openClientHome(client)

                        return
                    }
                }

                // A signed-in user found in neither list is sent to create a saloon.
                openEditSaloon(uid)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException())
                findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
            }
        })
    }

    private fun openEditSaloon(uid: String) {
        val intent = Intent(this,
            EditSaloonActivity::class.java)
        intent.putExtra("user_uid", uid)
        // This activity is not finished here, so the overlay is hidden in case the user comes back
        // to the login form.
        findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
        startActivity(intent)
    }

    private fun openClientHome(client: Client) {
        // update token
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        // Stores the device's messaging token under clients/<uid>/fcm before the client home
        // opens.
        firebaseUser?.apply { FirebaseDatabase.getInstance().reference.child("clients").child(uid).child("fcm").setValue(FirebaseInstanceId.getInstance().token) }

        val intent = Intent(this, MainClientActivity::class.java)
        startActivity(intent)
        // finishAffinity closes this activity and those below it in the task, so Back does not
        // return to the login screens.
        finishAffinity()
    }

    private fun openSaloonHome(saloonUid: String?) {
        // update token
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        // Saloon users' tokens are written under "users", not "clients".
        firebaseUser?.apply { FirebaseDatabase.getInstance().reference.child("users").child(uid).child("fcm").setValue(FirebaseInstanceId.getInstance().token) }

        val intent = Intent(this, MainSaloonActivity::class.java)
        // saloonUid is the key of the matched saloon node found in checkSaloonAccess.
        intent.putExtra("saloon_uid", saloonUid)
        startActivity(intent)
        finishAffinity()
    }
}
