/*
 * Shows saloons in a RecyclerView: each row has the name, the city and a centre-cropped photo with
 * rounded corners loaded by Glide, and tapping a row opens SaloonActivity for that saloon. The
 * adapter keeps the full list it was given and a filtered copy. filter rebuilds the copy from the
 * full list and then notifies the view. Item count and binding both read the copy, so every
 * adapter position indexes the filtered list. A click passes the saloon as an intent extra, plus
 * the client from the hosting MainClientActivity when one exists.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.app.ActivityOptions
import android.content.Intent
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.garreza.a4one.beauty.controller.client.MainClientActivity
import br.com.garreza.a4one.beauty.controller.client.SaloonActivity
import br.com.garreza.a4one.beauty.models.Saloon
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import java.util.Locale

/**
 * This class never modifies list; each filter call starts again from it.
 */
class SaloonAdapter(private val context: Context, private val list: List<Saloon>) : RecyclerView.Adapter<SaloonAdapter.SaloonViewHolder>() {
    /**
     * Starts as a copy of every saloon in the given order, so the full list shows until filter is
     * first called.
     */
    private val filteredSaloons = ArrayList(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaloonAdapter.SaloonViewHolder = inflateViewHolder(parent, viewType)

    private fun inflateViewHolder(parent: ViewGroup, viewType: Int): SaloonViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.holder_saloon, parent, false)
        return SaloonViewHolder(view)
    }

    override fun onBindViewHolder(holder: SaloonViewHolder, position: Int) = bindSaloon(holder, position)

    override fun getItemCount(): Int = filteredSaloons.size

    fun bindSaloon(holder: SaloonViewHolder, position: Int) {
        // The position indexes filteredSaloons, not list, so after filtering, row 0 is the first
        // match.
        val saloon = filteredSaloons[position]

        holder.nameView.text = saloon.name
        // A recycled row keeps the last city shown, so a saloon without a location clears it.
        holder.cityView.text = ""
        saloon.location?.let { holder.cityView.text = it.city }

        // isNullOrEmpty treats both null and "" as a missing photo, so either one loads
        // ScheduleHelper.defaultPhotoUrl.
        val url = if (!saloon.photo.isNullOrEmpty()) saloon.photo else ScheduleHelper.defaultPhotoUrl

        // Start progress
        holder.progressView.visibility = View.VISIBLE
        (holder.progressView.drawable as AnimationDrawable).start()

        // Custom image processor
        val transformation = MultiTransformation(CenterCrop(), RoundedCornersTransformation(45, 0, RoundedCornersTransformation.CornerType.ALL))

        // Load image
        val target = Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(transformation)).into(holder.imageView)

        // Fall back to the default photo when loading the saloon's photo gave no target
        if (saloon.photo != null && target == null) {
            // The progress indicator is shown again before the second Glide load into the same
            // image view.
            holder.progressView.visibility = View.VISIBLE
            (holder.progressView.drawable as AnimationDrawable).start()

            val fallbackTransformation = MultiTransformation(CenterCrop(), RoundedCornersTransformation(45, 0, RoundedCornersTransformation.CornerType.ALL))

            Glide.with(context).load(ScheduleHelper.defaultPhotoUrl).apply(RequestOptions.bitmapTransform(fallbackTransformation)).into(holder.imageView)
        }

        // Bind click listener to handle displaying activity
        holder.itemView.bindClickHandler {
            // Below Lollipop, scene transitions are not available, so the activity starts with no
            // shared-element animation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val intent = Intent(context, SaloonActivity::class.java)

                intent.putExtra("saloon", saloon)
                // context must be a MainClientActivity, or this cast throws when the row is
                // clicked.
                val client = (context as MainClientActivity).getClient()
                // The client extra is added only when non-null, so SaloonActivity finds the key
                // missing rather than holding a null value.
                if (client != null) intent.putExtra("client", client)

                context.startActivity(intent)
            } else {
                val intent = Intent(context, SaloonActivity::class.java)
                val options = ActivityOptions.makeSceneTransitionAnimation(context as MainClientActivity, holder.imageView, "robot")

                intent.putExtra("saloon", saloon)
                val client = context.getClient()
                if (client != null) intent.putExtra("client", client)

                context.startActivity(intent, options.toBundle())
            }
        }
    }

    /**
     * Looks up the row's views once per inflated layout, so rebinding a recycled row does no
     * further view searches.
     */
    class SaloonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val imageView = itemView.findViewById<AppCompatImageView>(R.id.image)
        internal val progressView = itemView.findViewById<AppCompatImageView>(R.id.progress)

        val nameView = itemView.findViewById<AppCompatTextView>(R.id.name)
        val cityView = itemView.findViewById<AppCompatTextView>(R.id.city)
    }

    /**
     * Keeps saloons whose name or city contains the query, ignoring case under the default locale;
     * for example, "rio" keeps a name of "Studio Rio" or a city of "Rio Claro". An empty query
     * restores every saloon. While a query is set, every saloon needs a non-null name, or the !!
     * throws.
     */
    fun filter(query: String) {
        if (query == "") {
            filteredSaloons.clear()
            filteredSaloons.addAll(list)
        } else {
            val lowercaseQuery = query.toLowerCase(Locale.getDefault())

            filteredSaloons.clear()

            if (query.isEmpty()) {
                filteredSaloons.addAll(filteredSaloons)
            } else {
                for (saloon in list) if (saloon.name!!.toLowerCase(Locale.getDefault()).contains(lowercaseQuery) || saloon.location?.city?.toLowerCase(Locale.getDefault())?.contains(lowercaseQuery) == true) filteredSaloons.add(saloon)
            }
        }

        // The filtered contents can change entirely, so every row is redrawn rather than reporting
        // individual changes.
        notifyDataSetChanged()
    }
}
