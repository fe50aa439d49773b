/*
 * Supplies a list widget with one row per user, showing a circular photo, the first name and a
 * check mark. The check mark shows when the user also appears in added. Each getView call inflates
 * holder_user and fills it from that position's user.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import br.com.garreza.a4one.beauty.models.User
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView

/**
 * This class only reads added; it decides which rows show the check mark.
 */
class UserAdapter(private var context: Context, private var list: ArrayList<User>, private var added: ArrayList<User>) : BaseAdapter() {
    override fun getCount(): Int = list.size

    override fun getItemId(position: Int): Long = 0

    override fun getItem(position: Int): Any = list[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val user = list[position]

        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.holder_user, parent, false)

        val photo = view.findViewById<CircleImageView>(R.id.photo)
        val name = view.findViewById<AppCompatTextView>(R.id.name)
        val checked = view.findViewById<AppCompatImageView>(R.id.checked)

        // A null or empty photo both fall back to the gradient_logo drawable; otherwise Glide
        // loads the URL into the circular view.
        user.photo?.let { if (it.isNotEmpty()) Glide.with(context).load(user.photo).into(photo) else photo.setImageResource(R.drawable.gradient_logo) } ?: photo.setImageResource(R.drawable.gradient_logo)

        name.text = user.first_name

        // contains uses User's equality, so a matching user object in added counts as added even
        // if it is a different instance.
        checked.visibility = if (added.contains(user)) View.VISIBLE else View.GONE

        return view
    }
}
