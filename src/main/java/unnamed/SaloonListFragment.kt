/*
 * Shows the saloon list from the host MainClientActivity in a two-column grid, sorted by the
 * saloons' own ordering and ranked by distance once the device's last known location is available.
 * Location access is checked first: without the fine-location permission, a request is made, and
 * the grant comes back through onRequestPermissionsResult, which then fetches the location. The
 * nearby button flips a stored preference. When it turns on, RangeActivity opens for a radius, and
 * onActivityResult filters the saloons to that radius. Text typed in the search box is passed to
 * whichever adapter renderSaloons last built.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.garreza.a4one.beauty.controller.client.MainClientActivity
import br.com.garreza.a4one.beauty.controller.client.RangeActivity
import br.com.garreza.a4one.beauty.models.Saloon

import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

import kotlinx.android.synthetic.main.fragment_saloons.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource

import java.util.ArrayList
import java.util.Collections
import java.util.Locale

class SaloonListFragment : Fragment() {
  /**
   * Separate request codes tell the permission callback (200) apart from the RangeActivity result
   * (201).
   */
  private val permissionRequestCode = 200
  private val locationRequestCode = 201
  /**
   * Rebuilt by every non-empty renderSaloons call; the search box and clearSearch filter this
   * instance.
   */
  private var adapter: SaloonAdapter? = null
  private var saloons: ArrayList<Saloon> = arrayListOf()


  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // Without the permission, nothing is rendered here; after a grant, onRequestPermissionsResult
    // does the location fetch and rendering instead.
    if (!checkLocationPermission()) return

    activity?.let {
      val locationProvider = LocationServices.getFusedLocationProviderClient(it)

      // The last-location request is started inside this condition. Success computes distances,
      // sorts and renders; failure renders the list unsorted. A fix of null still sorts and
      // renders, but without new distances.
      if (locationProvider == null ||
              locationProvider.getLastLocation().addOnSuccessListener(object : OnSuccessListener<Location?> {
                override fun onSuccess(location: Location?) {
                  // Each successful location fix shows every saloon by distance, so the stored nearby flag is reset.
                  PreferencesHelper.putBoolean(context, PreferencesHelper.nearbyKey, false)
                  location?.let { calculateDistances(it) }
                  Collections.sort(saloons)
                  renderSaloons(saloons, true)
                }
              }).addOnFailureListener(object : OnFailureListener {
                override fun onFailure(exception: Exception) {
                  renderSaloons(saloons, true)
                }
              }) == null) {
        renderSaloons(saloons, true)
      }
    }

  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_saloons, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    if (null != activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      activity?.window?.statusBarColor = Color.BLACK
    }

    // Lists are compared by content. Passing false leaves the grid, empty text and loading views
    // as they are, so the location callbacks decide when the grid becomes visible.
    if ((context as MainClientActivity).saloons != saloons) {
      saloons = (context as MainClientActivity).saloons
      renderSaloons(saloons, false)
    }

    setupListeners()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // Only a confirmed range with data filters. Any other return for the same request code counts
    // as leaving nearby mode.
    if (resultCode == Activity.RESULT_OK && requestCode == locationRequestCode && data != null) {
      // A missing "km" extra defaults to 50.
      val km = data.getIntExtra("km", 50)

      // Keep only the saloons inside the chosen radius
      val filteredSaloons = arrayListOf<Saloon>()
      for (saloon in saloons) {
        val distance = saloon.distance
        // distance is in metres from Location.distanceTo, so the radius is scaled: for km = 5 the
        // limit is 5000, which keeps a saloon at 3200 m and drops one at 7500 m. Saloons whose
        // distance was never computed are always left out.
        if (distance != null && distance < km * 1000) filteredSaloons.add(saloon)
      }

      renderSaloons(filteredSaloons, true)
    } else if (requestCode == locationRequestCode) {
      // Backing out of RangeActivity turns nearby off again and shows every saloon.
      PreferencesHelper.putBoolean(context, PreferencesHelper.nearbyKey, false)
      nearby.textColorResource = R.color.materialPinkA100
      nearby.backgroundResource = R.drawable.ic_gps_pink
      renderSaloons(saloons, true)
    }
  }

  /**
   * Returns true only when the box was already empty. Otherwise it clears the text, resets the
   * adapter filter and returns false.
   */
  fun clearSearch(): Boolean {
    if (search_text.text.toString().isEmpty()) return true
    search_text.setText("")
    adapter?.filter("")
    return false
  }

  private fun setupListeners() {
    nearby.setOnClickListener({
      if (!checkLocationPermission())
        return@setOnClickListener
      // The flag is flipped and then read back, so the branch below follows the new state.
      PreferencesHelper.putBoolean(context, PreferencesHelper.nearbyKey, !PreferencesHelper.getBoolean(context, PreferencesHelper.nearbyKey))
      if (PreferencesHelper.getBoolean(context, PreferencesHelper.nearbyKey)) {
        nearby.textColorResource = R.color.white
        nearby.backgroundResource = R.drawable.ic_gps_wheat_24dp
        // The grid is hidden and the loading view is shown until onActivityResult renders the
        // filtered or full list.
        grid_Layout.visibility = View.GONE
        no_saloons.visibility = View.GONE
        loading.visibility = View.VISIBLE

        var intent = Intent(context, RangeActivity::class.java)
        startActivityForResult(intent, locationRequestCode)
        (context as MainClientActivity).also {
          it.overridePendingTransition(R.anim.anim_in, R.anim.anim_out)
        }
      } else {
        nearby.textColorResource = R.color.materialPinkA100
        nearby.backgroundResource = R.drawable.ic_gps_pink
        renderSaloons(saloons, true)
      }
    })

    search_text.addTextChangedListener(object : TextWatcher {

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Reads the whole field rather than the changed slice and lowercases it with the default
        // locale before filtering.
        val query = search_text.text.toString().toLowerCase(Locale.getDefault())
        adapter?.filter(query)
      }

      override fun afterTextChanged(s: Editable?) {
      }
    })
  }

  private fun calculateDistances(location: Location) {
    for (saloon in saloons) {
      // A saloon missing location, lat or lng keeps whatever distance it already had.
      saloon.location?.let { saloonLocation ->
        saloonLocation.lat?.let { lat ->
          saloonLocation.lng?.let { lng ->
            val customLocation = Location(saloon.name)
            customLocation.latitude = lat
            customLocation.longitude = lng
            saloon.distance = location.distanceTo(customLocation)
          }
        }
      }
    }
  }

  /**
   * Returns true only when the permission is already granted. When it is not, a request is made
   * (through the rationale dialog if Android asks for one) and false is returned, so callers stop
   * and wait for onRequestPermissionsResult. A null context or activity also gives false.
   */
  fun checkLocationPermission(): Boolean {
    if(context != null && activity != null){
      val permissionCheck = ContextCompat.checkSelfPermission(context as Context, Manifest.permission.ACCESS_FINE_LOCATION)

      if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.ACCESS_FINE_LOCATION))
          AlertDialog.Builder(context as Context)
                  .setTitle("Permissão")
                  .setMessage("O Beauty gostaria de ter acesso a sua localização")
                  .setPositiveButton("Permitir", PermissionRationaleListener(context as Context, this))
                  .create()
                  .show()
        else
          requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), permissionRequestCode)
        return false
      }
      return true;
    }
    return false
  }

  @SuppressLint("MissingPermission")
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    if (requestCode == permissionRequestCode) {
      // Only the first result is checked, since one permission is requested. This path does not
      // reset the nearby preference, unlike onActivityCreated.
      if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        context?.let { LocationServices.getFusedLocationProviderClient(it).getLastLocation()?.addOnSuccessListener(object : OnSuccessListener<Location?> {
          override fun onSuccess(location: Location?) {
            location?.let { calculateDistances(it) }
            Collections.sort(saloons)
            renderSaloons(saloons, true)
          }
        }) }
      }
    }
  }

  /**
   * An empty list always shows the empty-state view, whatever showSaloons says. A non-empty list
   * gets a fresh adapter and grid manager, and only shows the grid when showSaloons is true.
   */
  private fun renderSaloons(saloons: List<Saloon>, showSaloons: Boolean) {
    context?.let {
      if (!saloons.isEmpty()) {
        adapter = SaloonAdapter(it, saloons)
        grid_Layout.layoutManager = GridLayoutManager(it, 2)
        grid_Layout.adapter = adapter
        if (showSaloons) {
          grid_Layout.visibility = View.VISIBLE
          no_saloons.visibility = View.GONE
          loading.visibility = View.GONE
        }
      } else {
        grid_Layout.visibility = View.GONE
        no_saloons.visibility = View.VISIBLE
        loading.visibility = View.GONE
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Requests through the fragment so the answer arrives in its onRequestPermissionsResult with
   * permissionRequestCode, which Kotlin lets this nested class read even though it is private.
   */
  private class PermissionRationaleListener(val context: Context, val fragment: SaloonListFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
      fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), fragment.permissionRequestCode)
    }
  }
}
