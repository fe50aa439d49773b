/*
 * Shows one booked appointment passed in through intent extras and lets its client or its employee
 * cancel it. onCreate reads the extras, shows the delete button to whichever participant is signed
 * in, then fills the views in bindDetails and wires the clicks in setupListeners. Cancelling
 * writes a ScheduleStatus value to schedules/<uid>/status in Firebase Realtime Database. A client
 * must cancel at least 8 hours ahead; an employee has no such limit.
 */
package br.com.garreza.a4one.beauty.controller.user

import android.os.Bundle
import android.view.View
import android.widget.Toast
import br.com.garreza.a4one.beauty.R
import br.com.garreza.a4one.beauty.models.Client
import br.com.garreza.a4one.beauty.models.Service
import br.com.garreza.a4one.beauty.models.User
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_plan_details.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.imageResource
import android.support.v7.app.AppCompatActivity
import unnamed.ScheduleStatus

class ScheduleDetailsActivity : AppCompatActivity() {

    /**
     * Key of this appointment under "schedules"; showCancelDialog does nothing while it is null.
     */
    private var uid: String? = null
    /**
     * Appointment start in epoch milliseconds. It is read for display and for the client's 8-hour
     * deadline.
     */
    var time: Long? = null
        private set
    private var date: Long? = null
    private var service: Service? = null
    private var employee: User? = null
    var client: Client? = null
        private set
    /**
     * Chooses the cancel status: 0 records a cancel by the employee, and any other value records a
     * cancel by the client.
     */
    var type: Int? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_plan_details)

        // The !! throws if the intent has no extras. Bundle.getLong and getInt give 0 for a
        // missing key, so time, date and type are never null after this.
        uid = intent.extras!!.getString("uid")
        time = intent.extras!!.getLong("time")
        date = intent.extras!!.getLong("date")
        service = intent.extras!!.getSerializable("service") as Service
        employee = intent.extras!!.getParcelable("employee")
        client = intent.extras!!.getParcelable("client")
        type = intent.extras!!.getInt("type")

        // The signed-in user's uid. Either participant gets the delete button.
        val currentUid = FirebaseAuth.getInstance().currentUser?.uid

        // Nothing here hides the button, so with no uid match it keeps the visibility set in the
        // layout.
        if (currentUid.equals(client?.uid)) {
            delete.visibility = View.VISIBLE
        }

        if (currentUid.equals(employee?.uid)) {
            delete.visibility = View.VISIBLE
        }

        bindDetails()
        setupListeners()
    }

    private fun showCancelDialog() {
        uid?.let { scheduleId ->
            alert("Você deseja desmarcar este horário?") {
                positiveButton(android.R.string.yes) {
                    // A null type falls to the elvis branch and also yields cancelledByClient.
                    val status = type?.let {
                        return@let when(it) {
                            0 -> ScheduleStatus.cancelledByEmployee()
                            1 -> ScheduleStatus.cancelledByClient()
                            else -> ScheduleStatus.cancelledByClient()
                        }
                    } ?: ScheduleStatus.cancelledByClient()

                    // Only the status child is overwritten; the rest of the schedule record is
                    // untouched.
                    FirebaseDatabase.getInstance().reference
                            .child("schedules")
                            .child(scheduleId)
                            .child("status")
                            .setValue(status)
                            .addOnCompleteListener {
                                // On success the screen closes; on failure it stays open so the
                                // user can try again.
                                if (it.isSuccessful) {
                                    Toast.makeText(this@ScheduleDetailsActivity, "Desmarcado com sucesso", Toast.LENGTH_SHORT).show()
                                    finish()
                                } else {
                                    Toast.makeText(this@ScheduleDetailsActivity, "Ocorreu um problema, tente novamente", Toast.LENGTH_SHORT).show()
                                }
                            }
                }
                negativeButton(android.R.string.no) {}
            }.show()
        }
    }

    private fun setupListeners() {
        back.setOnClickListener {
            onBackPressed()
        }

        delete.setOnClickListener {

            val currentUid = FirebaseAuth.getInstance().currentUser?.uid
            if (client?.uid.equals(currentUid)) {
                // Clients may only cancel up to 8 hours before the appointment
                time?.let {
                    // 8 h is 28,800,000 ms. For an 18:00 appointment the deadline is 10:00 that
                    // day: at 09:59 the dialog opens, and at 10:00 or later the toast shows.
                    val deadline = Date(it - (8 * 60 * 60 * 1000))
                    return@let if (Date().time < deadline.time) {
                        showCancelDialog()
                    } else {
                        Toast.makeText(this, "Você deve desmarcar com 8 horas de antecedência", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // Any other user who can see the button, namely the employee, skips the deadline
                // check.
                showCancelDialog()
            }

        }
    }

    private fun bindDetails() {
        time?.let {
            // No locale is given, so the month name follows the device's default locale.
            schedule_time.text = SimpleDateFormat("dd 'de' MMMM 'às' HH:mm").format(Date(it))
        }

        date?.let {
            schedule_date.text = "Agendado em ${SimpleDateFormat("dd 'de' MMMM").format(Date(it))}"
        }

        service?.let {
            schedule_name.text = it.name
            it.duration?.let {
                // Duration is held in milliseconds, and toMinutes truncates. For example,
                // 2,700,000 ms shows "45 minutos".
                schedule_duration.text = "${TimeUnit.MILLISECONDS.toMinutes(it)} minutos"
            }
            it.price?.let {
                // Formatted as Brazilian reais, so 50.0 appears roughly as "R$ 50,00".
                schedule_price.text = NumberFormat.getCurrencyInstance(Locale("pt", "BR")).format(it)
            }
        }

        employee?.let {
            employee_name.text = it.first_name
            // A null photo or an empty string both show the placeholder. return@let skips the
            // placeholder once Glide has been given the URL.
            it.photo?.let {
                if (it.isNotEmpty()) {
                    Glide.with(this)
                            .load(it)
                            .into(employee_image)
                    return@let
                }
                employee_image.imageResource = R.drawable.placeholder_user
            } ?: run {
                employee_image.imageResource = R.drawable.placeholder_user
            }
        }

        client?.let {
            client_name.text = it.name
            // With no phone, client_phone keeps whatever text the layout gives it.
            it.phone?.let {
                client_phone.text = it
            }
            it.photo?.let {
                if (it.isNotEmpty()) {
                    Glide.with(this)
                            .load(it)
                            .into(client_image)
                    return@let
                }
                client_image.imageResource = R.drawable.placeholder_user
            } ?: run {
                client_image.imageResource = R.drawable.placeholder_user
            }
        }

    }
}
