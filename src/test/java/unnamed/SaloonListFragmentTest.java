/*
 * Robolectric tests of the client home screen's saloon grid: search, the "nearby" distance filter
 * with RangeActivity, and row binding. home() seeds a signed-in client and two saloons through
 * TestSupport, then builds MainClientActivity. The tests read rows with row(), type into the
 * search field, tap buttons, and hand results back with receiveResult. Every test calls home()
 * first, because it sets uid, which later assertions compare against.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import br.com.garreza.a4one.beauty.R;
import br.com.garreza.a4one.beauty.TestSupport;
import br.com.garreza.a4one.beauty.controller.client.MainClientActivity;
import br.com.garreza.a4one.beauty.controller.client.RangeActivity;
import br.com.garreza.a4one.beauty.controller.client.SaloonActivity;
import br.com.garreza.a4one.beauty.models.Client;
import br.com.garreza.a4one.beauty.models.Location;
import br.com.garreza.a4one.beauty.models.Saloon;
import br.com.garreza.a4one.beauty.models.Service;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaloonListFragmentTest {

    /**
     * Set by home() to the signed-up client's uid; the first test expects SaloonActivity to
     * receive this client.
     */
    private String uid;

    /** A signed-in client and two saloons, the first far (Campinas), the second near (São Paulo). */
    private MainClientActivity home() {
        TestSupport.phone();
        uid = TestSupport.signUp("ana@mail.com", "segredo1");
        Client ana = new Client();
        ana.setName("Ana");
        TestSupport.put("clients/" + uid, ana);
        TestSupport.put("saloons/s1", saloon("Studio Bela", "Campinas", -22.9056, -47.0608));
        TestSupport.put("saloons/s2", saloon("Corte Fino", "São Paulo", -23.5600, -46.6400));
        // setup() takes the activity through create, start and resume, so the grid exists when the
        // caller looks it up.
        MainClientActivity home = Robolectric.buildActivity(MainClientActivity.class).setup().get();
        TestSupport.idleFor(100);
        return home;
    }

    @Test
    public void gridShowsSaloonsTheSearchFiltersByNameOrCityAndARowOpensTheSaloon() {
        MainClientActivity home = home();
        RecyclerView grid = home.findViewById(R.id.grid_Layout);
        assertEquals("Studio Bela", row(grid, 0, R.id.name));
        assertEquals("Campinas", row(grid, 0, R.id.city));
        assertEquals("Corte Fino", row(grid, 1, R.id.name));

        EditText search = home.findViewById(R.id.search_text);
        // Upper-case "CAMP" still matches the city "Campinas", so the filter ignores case and
        // searches city as well as name.
        search.setText("CAMP");
        TestSupport.idleFor(100);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Studio Bela", row(grid, 0, R.id.name));
        // Lower-case "fino" matches the name "Corte Fino", and this replaces the earlier city
        // match rather than adding to it.
        search.setText("fino");
        TestSupport.idleFor(100);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Corte Fino", row(grid, 0, R.id.name));

        // After the "fino" filter, position 0 holds Corte Fino, so the click must open that saloon
        // and not the first seeded one.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle();
        Intent opened = TestSupport.next(home);
        assertEquals(SaloonActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Corte Fino", ((Saloon) opened.getParcelableExtra("saloon")).getName());
        assertEquals(uid, ((Client) opened.getParcelableExtra("client")).getUid());
    }

    @Test
    public void nearbySortsByDistanceAndTheRangeKeepsThoseWithinTheRadius() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With the location permission granted, the grid orders saloons by distance from the last
        // known fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        // Worked numbers: s2 is about 0.01° in each direction from here, roughly 1.3 km away;
        // Campinas is about 0.65° of latitude away, roughly 84 km. So Corte Fino sorts first, and
        // a 10 km radius keeps only it.
        here.setLatitude(-23.5505);
        here.setLongitude(-46.6333);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainClientActivity home = home();
        RecyclerView grid = home.findViewById(R.id.grid_Layout);
        assertEquals("Corte Fino", row(grid, 0, R.id.name));
        assertEquals("Studio Bela", row(grid, 1, R.id.name));

        home.findViewById(R.id.nearby).performClick();
        Intent asked = TestSupport.next(home);
        assertEquals(RangeActivity.class.getName(), asked.getComponent().getClassName());
        Activity range = TestSupport.open(asked);
        ((SeekBar) range.findViewById(R.id.distance)).setProgress(10);
        assertEquals("10 Km", ((TextView) range.findViewById(R.id.kilometer)).getText().toString());
        range.findViewById(R.id.ok).performClick();
        // Delivers RangeActivity's result code and intent to home as the answer to the very intent
        // it started.
        shadowOf(home).receiveResult(asked, shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
        TestSupport.idleFor(100);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Corte Fino", row(grid, 0, R.id.name));

        // A second tap turns "nearby" off and shows them all again.
        home.findViewById(R.id.nearby).performClick();
        // No idling happens here, so turning "nearby" off must restore both saloons at once.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void backingOutOfTheRangeShowsTheGridAgainAndTheNextTapAsksAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainClientActivity home = home();
        home.findViewById(R.id.nearby).performClick();
        Intent asked = TestSupport.next(home);
        // A cancelled result with no data stands for the user backing out of RangeActivity.
        shadowOf(home).receiveResult(asked, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        // The grid must be visible and the spinner gone, so a cancelled range does not leave the
        // screen loading.
        assertEquals(View.VISIBLE, home.findViewById(R.id.grid_Layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.loading).getVisibility());
        home.findViewById(R.id.nearby).performClick();
        assertEquals(RangeActivity.class.getName(), TestSupport.next(home).getComponent().getClassName());
    }

    @Test
    public void aRowReusedForASaloonWithoutLocationShowsNoCity() {
        MainClientActivity home = home();
        Saloon noLocation = new Saloon();
        noLocation.setName("Sem Endereço");
        RecyclerView grid = home.findViewById(R.id.grid_Layout);
        // The adapter is built directly; the grid only serves as parent for inflating the holder.
        SaloonAdapter adapter = new SaloonAdapter(home, Arrays.asList(saloon("Studio Bela", "Campinas", -22.9, -47.0), noLocation));
        SaloonAdapter.SaloonViewHolder holder = adapter.onCreateViewHolder(grid, 0);
        // Binding position 0 first fills the city with "Campinas". Re-binding the same holder to a
        // saloon with no location must clear that text, not keep it.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", holder.getCityView().getText().toString());
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
     * only works for rows already on screen.
     */
    private static String row(RecyclerView grid, int position, int id) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Each saloon gets one service, "Corte" under key sv1, and a location holding city and
     * coordinates.
     */
    private static Saloon saloon(String name, String city, double lat, double lng) {
        Saloon saloon = new Saloon();
        saloon.setName(name);
        saloon.setLocation(new Location());
        saloon.getLocation().setCity(city);
        saloon.getLocation().setLat(lat);
        saloon.getLocation().setLng(lng);
        saloon.setServices(new HashMap<>());
        saloon.getServices().put("sv1", new Service());
        saloon.getServices().get("sv1").setName("Corte");
        return saloon;
    }
}
