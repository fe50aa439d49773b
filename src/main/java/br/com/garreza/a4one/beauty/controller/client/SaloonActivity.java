/*
 * Shows one saloon received through the launching intent: its name, phone, map button, photo,
 * today's opening hours, a row per service and a row per employee. showSaloon fills the screen
 * from the Saloon object. Employee records are fetched one by one from the users node of the
 * Firebase database and collected into the employees list as they arrive. The click handlers open
 * the saloon's coordinates in a map app, go back, or start the client scheduling screen with the
 * saloon, the employees loaded so far and the client. Every view is looked up through
 * findCachedViewById, which keeps found views in viewCache.
 */
package br.com.garreza.a4one.beauty.controller.client;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import br.com.garreza.a4one.beauty.models.Client;
import br.com.garreza.a4one.beauty.models.Location;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.Service;
import br.com.garreza.a4one.beauty.models.User;
import br.com.garreza.a4one.beauty.models.Workload;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import android.support.v7.app.AppCompatActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.bumptech.glide.Glide;
import kotlin.jvm.internal.Intrinsics;
import com.bumptech.glide.request.RequestOptions;
import br.com.garreza.a4one.beauty.R;
import unnamed.ScheduleHelper;
import com.google.firebase.database.ValueEventListener;

public final class SaloonActivity extends AppCompatActivity {

    /**
     * Set from the intent in onCreate and read later by the map and scheduling click handlers;
     * stays null when no saloon extra was passed.
     */
    private Saloon saloon;
    /**
     * Client passed on unchanged to the scheduling screen; may stay null.
     */
    private Client client;
    /**
     * Map from view id to View, filled lazily by findCachedViewById.
     */
    private HashMap viewCache;
    /**
     * Root reference of the default Firebase database; employee reads go to users/<id> below it.
     */
    private final DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();
    /**
     * Holds employees in the order their reads completed, not the order of the saloon's id list;
     * this is the list handed to the scheduling screen.
     */
    private ArrayList<User> employees = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saloon);
        // The launching intent must carry an extras bundle. The saloon and client extras are each
        // optional, and without a saloon nothing is drawn but the listeners are still set.
        Saloon saloonExtra = getIntent().getExtras().getParcelable("saloon");
        if (saloonExtra != null) {
            this.saloon = saloonExtra;
            showSaloon(saloonExtra);
        }
        Client clientExtra = getIntent().getExtras().getParcelable("client");
        if (clientExtra != null) {
            this.client = clientExtra;
        }
        setListeners();
    }

    /**
     * Fills each section only for values present on the saloon. Missing values leave the layout
     * defaults, except the phone, which is hidden.
     */
    private final void showSaloon(Saloon saloon) {
        String name = saloon.getName();
        if (name != null) {
            ((AppCompatTextView) findCachedViewById(R.id.name)).setText(name);
        }
        String phone = saloon.getPhone();
        if (phone != null) {
            // A phone that is null or has zero length hides the phone view instead of showing
            // blank text.
            boolean empty = false;
            if (phone.length() == 0) {
                empty = true;
            }
            if (empty) {
                findCachedViewById(R.id.phone).setVisibility(View.GONE);
            } else {
                ((AppCompatTextView) findCachedViewById(R.id.phone)).setText(phone);
            }
        } else {
            findCachedViewById(R.id.phone).setVisibility(View.GONE);
        }
        Location location = saloon.getLocation();
        if (location != null) {
            // The map button is made visible only when both coordinates are non-null, latitude
            // differs from 1.0 and longitude differs from -1.0; otherwise it keeps the visibility
            // from the layout.
            Double lat = location.getLat();
            if (lat != null) {
                double latitude = lat;
                Double lng = location.getLng();
                if (lng != null) {
                    double longitude = lng;
                    if (latitude != 1.0 && longitude != -1.0) {
                        findCachedViewById(R.id.show_on_map).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Falls back to the default photo when the saloon has none
        String photo = saloon.getPhoto();
        // A null photo takes the outer branch straight away. Otherwise the ternary loads the
        // default URL for an empty string or the photo URL itself, and the outer default load runs
        // again only if Glide's into returned null.
        if (photo == null || (photo.length() == 0
                ? Glide.with(getApplicationContext()).load(ScheduleHelper.INSTANCE.getDefaultPhotoUrl())
                        .apply(new RequestOptions().dontAnimate())
                        .into((AppCompatImageView) findCachedViewById(R.id.photo_saloon))
                : Glide.with(getApplicationContext()).load(photo)
                        .apply(new RequestOptions().dontAnimate())
                        .into((AppCompatImageView) findCachedViewById(R.id.photo_saloon))) == null) {
            Glide.with(getApplicationContext()).load(ScheduleHelper.INSTANCE.getDefaultPhotoUrl())
                    .apply(new RequestOptions().dontAnimate())
                    .into((AppCompatImageView) findCachedViewById(R.id.photo_saloon));
        }
        // Opening hours are keyed by lowercase English weekday names, which is the key
        // showWorkingHours builds.
        HashMap<String, Workload> open = saloon.getOpen();
        if (open != null) {
            showWorkingHours(open);
        }
        HashMap<String, Service> services = saloon.getServices();
        if (services != null) {
            showServices(services);
        }
        // With an employee id list, the loading view stays until the first employee snapshot that
        // parses into a User arrives; without one, the content is revealed at once.
        ArrayList<String> employeeIds = saloon.getEmployees();
        if (employeeIds != null) {
            loadEmployees(employeeIds);
        } else {
            findCachedViewById(R.id.loading).setVisibility(View.GONE);
            findCachedViewById(R.id.container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts one single-value read per id, so n ids give n independent callbacks that may complete
     * in any order. Each successful callback adds a row and reveals the content, and repeating
     * that reveal has no further effect.
     */
    private final void loadEmployees(ArrayList<String> employeeIds) {
        for (String employeeId : employeeIds) {
            if (databaseRef != null) {
                ValueEventListener listener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");
                        // A missing node, or one that does not map to User, yields null and is
                        // skipped, adding nothing.
                        User user = dataSnapshot.getValue(User.class);
                        if (user != null) {
                            // The node key is copied into the uid so the user carries its id into
                            // the employees list and the next screen.
                            user.setUid(dataSnapshot.getKey());
                            addEmployeeView(user);
                            findCachedViewById(R.id.loading).setVisibility(View.GONE);
                            findCachedViewById(R.id.container).setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Intrinsics.checkParameterIsNotNull(databaseError, "databaseError");
                        // A failed read only logs; that employee is left out and this path does
                        // not touch the loading view.
                        Log.w("ContentValues", "loadPost:onCancelled", databaseError.toException());
                    }
                };
                databaseRef.child("users").child(employeeId).addListenerForSingleValueEvent(listener);
            }
        }
    }

    /**
     * HashMap iteration order is unspecified, so service rows come in no guaranteed order. Each
     * Service gets its map key as uid before its row is built.
     */
    private final void showServices(HashMap<String, Service> services) {
        for (Map.Entry<String, Service> entry : services.entrySet()) {
            String key = entry.getKey();
            Service service = entry.getValue();
            service.setUid(key);
            Intrinsics.checkExpressionValueIsNotNull(service, "service");
            this.addServiceView(service);
        }
    }

    private final void addServiceView(Service service) {
        Context context = this;
        // Inflated without a parent, then added to the services LinearLayout at the end of the
        // method.
        View view = LayoutInflater.from(context).inflate(R.layout.user_view_saloon_service_item, null, false);
        AppCompatImageView photo = (AppCompatImageView) view.findViewById(R.id.photo);
        AppCompatTextView nameView = (AppCompatTextView) view.findViewById(R.id.name);
        AppCompatTextView priceView = (AppCompatTextView) view.findViewById(R.id.price);
        ScheduleHelper helper = ScheduleHelper.INSTANCE;
        Intrinsics.checkExpressionValueIsNotNull(photo, "photo");
        helper.loadServiceImage(context, service, photo);
        // With two fraction digits at minimum and at most, a price of 25.5 becomes "R$ 25.50" and
        // 30.0 becomes "R$ 30.00", using the default locale's decimal separator.
        DecimalFormat format = new DecimalFormat("#.##");
        format.setMinimumFractionDigits(2);
        String name = service.getName();
        if (name != null) {
            nameView.setText(name);
        }
        Double price = service.getPrice();
        if (price != null) {
            StringBuilder priceText = new StringBuilder();
            priceText.append("R$ ");
            priceText.append(format.format(price.doubleValue()));
            priceView.setText(priceText.toString());
        }
        ((LinearLayout) findCachedViewById(R.id.services)).addView(view);
    }

    private final void addEmployeeView(User user) {
        this.employees.add(user);
        // Adding to employees before building the row keeps the list and the rows in the same
        // order.
        View view = LayoutInflater.from(this).inflate(R.layout.user_view_saloon_employee_item, null, false);
        CircleImageView photo = (CircleImageView) view.findViewById(R.id.photo);
        AppCompatTextView nameView = (AppCompatTextView) view.findViewById(R.id.name);
        // Without a photo URL the row keeps the image from its layout.
        if (user.getPhoto() != null) {
            Glide.with(getApplicationContext()).load(user.getPhoto()).apply(new RequestOptions().dontAnimate()).into(photo);
        }
        String firstName = user.getFirst_name();
        if (firstName != null) {
            // Only the first word of the first name is shown, as returned by
            // ScheduleHelper.firstWord.
            nameView.setText(ScheduleHelper.INSTANCE.firstWord(firstName));
        }
        ((LinearLayout) findCachedViewById(R.id.employees)).addView(view);
    }

    private final void setListeners() {
        // Builds a geo URI with the coordinates twice and the name as label. For lat -23.5, lng
        // -46.6 and name Studio it reads geo:-23.5,-46.6?q=-23.5,-46.6(Studio). A null coordinate
        // or name is appended by StringBuilder as the text null.
        findCachedViewById(R.id.show_on_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Saloon saloon = SaloonActivity.this.saloon;
                Location location;
                if (saloon != null && (location = saloon.getLocation()) != null) {
                    StringBuilder geoText = new StringBuilder();
                    geoText.append("geo:");
                    geoText.append(location.getLat());
                    geoText.append(',');
                    geoText.append(location.getLng());
                    geoText.append("?q=");
                    geoText.append(location.getLat());
                    geoText.append(',');
                    geoText.append(location.getLng());
                    geoText.append('(');
                    Saloon currentSaloon = SaloonActivity.this.saloon;
                    geoText.append(currentSaloon != null ? currentSaloon.getName() : null);
                    geoText.append(')');
                    Uri uri = Uri.parse(geoText.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Hands the geo URI to whatever app handles ACTION_VIEW for it.
                    startActivity(intent);
                }
            }
        });
        findCachedViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        });
        // A saloon with no services gets an alert. With services, only_employees equal to 1 shows
        // an alert asking the client to make contact, any other non-null value opens the
        // scheduling screen, and a null value does nothing.
        findCachedViewById(R.id.schedules).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Saloon saloon = SaloonActivity.this.saloon;
                HashMap<String, Service> services;
                if (saloon != null && (services = saloon.getServices()) != null) {
                    if (services.size() > 0) {
                        Integer onlyEmployees = saloon.getOnly_employees();
                        if (onlyEmployees != null) {
                            if (onlyEmployees == 1) {
                                ScheduleHelper.INSTANCE.showAlert(SaloonActivity.this, "Entre em contato para agendar um horário");
                            } else {
                                Intent intent = new Intent(SaloonActivity.this, AddScheduleClientActivity.class);
                                intent.putExtra("saloon", saloon);
                                // Passes only the employees whose reads have completed by the time
                                // of the click.
                                intent.putParcelableArrayListExtra("employees", employees);
                                intent.putExtra("client", client);
                                startActivity(intent);
                            }
                        }
                    } else {
                        ScheduleHelper.INSTANCE.showAlert(SaloonActivity.this, "Este salão ainda não possui serviços, aguarde.");
                    }
                }
            }
        });
    }

    /**
     * Looks up today's entry by the device's current weekday in the default time zone. It shows
     * the entry as a start and end time, or shows "Agora" with "FECHADO" when there is no entry or
     * no usable end time.
     */
    private final void showWorkingHours(HashMap<String, Workload> openingHours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday)
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String day = "";
        if (dayOfWeek == Calendar.SUNDAY) {
            day = "sunday";
        } else if (dayOfWeek == Calendar.MONDAY) {
            day = "monday";
        } else if (dayOfWeek == Calendar.TUESDAY) {
            day = "tuesday";
        } else if (dayOfWeek == Calendar.WEDNESDAY) {
            day = "wednesday";
        } else if (dayOfWeek == Calendar.THURSDAY) {
            day = "thursday";
        } else if (dayOfWeek == Calendar.FRIDAY) {
            day = "friday";
        } else if (dayOfWeek == Calendar.SATURDAY) {
            day = "saturday";
        }
        Workload workload = openingHours.get(day);
        if (workload != null) {
            // A day entry without a morning start counts as closed.
            if (workload.getMorningStart() == null) {
                ((AppCompatTextView) findCachedViewById(R.id.title_hour)).setText("Agora");
                ((AppCompatTextView) findCachedViewById(R.id.schedule)).setText("FECHADO");
                return;
            }
            Long morningStart = workload.getMorningStart();
            if (morningStart != null) {
                long start = morningStart;
                Long afternoonEnd = workload.getAfternoonEnd();
                // The afternoon end is preferred as the closing time; the morning end is used only
                // when it is absent.
                if (afternoonEnd != null) {
                    long end = afternoonEnd;
                    // Only the visibility of the title view is changed here; its text comes from
                    // the layout.
                    findCachedViewById(R.id.title_hour).setVisibility(View.VISIBLE);
                    // Times are formatted in UTC, so a stored value is read as milliseconds from
                    // midnight: start 32400000 and end 64800000 show "09:00 às 18:00".
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm", new Locale("pt", "PT"));
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    ((AppCompatTextView) findCachedViewById(R.id.schedule)).setText(format.format(new Date(start)) + " " + "às" + " " + format.format(end));
                    return;
                }
                Long morningEnd = workload.getMorningEnd();
                if (morningEnd != null) {
                    long end = morningEnd;
                    findCachedViewById(R.id.title_hour).setVisibility(View.VISIBLE);
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm", new Locale("pt", "PT"));
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    ((AppCompatTextView) findCachedViewById(R.id.schedule)).setText(format.format(new Date(start)) + " " + "às" + " " + format.format(end));
                    return;
                }
            }
        }
        ((AppCompatTextView) findCachedViewById(R.id.title_hour)).setText("Agora");
        ((AppCompatTextView) findCachedViewById(R.id.schedule)).setText("FECHADO");
    }

    /**
     * Caches each lookup by id. A null result is stored too, but because get then returns null it
     * is looked up again on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
