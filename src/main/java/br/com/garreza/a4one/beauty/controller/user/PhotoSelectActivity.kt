/*
 * Shows the photo URLs passed in the "urls" extra as a list and hands the tapped one back to the
 * caller under "photo" with RESULT_OK. Without that extra, the list stays empty.
 */
package br.com.garreza.a4one.beauty.controller.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.AdapterView
import br.com.garreza.a4one.beauty.R
import kotlinx.android.synthetic.main.activity_photo_select.*
import android.support.v7.app.AppCompatActivity
import unnamed.PhotoAdapter

class PhotoSelectActivity : AppCompatActivity() {

    private val photoUrls = ArrayList<String>()
    private val photoIndices = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_photo_select)

        if (intent.hasExtra("urls")) {
            val urls = intent.extras.getSerializable("urls") as ArrayList<String>

            // The tapped position indexes straight into urls, the same list given to the adapter,
            // so the two must share one order.
            val adapter = PhotoAdapter(urls, this, AdapterView.OnItemClickListener { _, _, position, _ ->
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("photo", urls[position])
                })

                finish()
            })

            grid_layout.adapter = adapter
            grid_layout.setHasFixedSize(true)
            grid_layout.layoutManager = LinearLayoutManager(this)
        }

        // Closing here sets no result, so the caller sees a cancelled pick.
        back.setOnClickListener {
            finish()
        }
    }
}
