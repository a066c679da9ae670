/*
 * Shows each quick code as a button in a RecyclerView, one row per list entry, and passes the
 * tapped code to onItemClick.
 */
package net.ralnetra.raysurvey.quickcode

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.storage.database.models.ModelQuickCode

class QuickCodeAdapter(
    private val codes: List<ModelQuickCode>,
    val onItemClick: (ModelQuickCode)->Unit
    ) : RecyclerView.Adapter<QuickCodeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.quick_code_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = codes.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val code = codes[position]
        holder.button.text = code.code
        // The listener is replaced on every bind, so a recycled holder reports the code now at its
        // position.
        holder.button.setOnClickListener {
            onItemClick(code)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The item layout must contain R.id.button; otherwise the !! throws when the holder is
         * built.
         */
        val button: AppCompatButton = view.findViewById(R.id.button)!!
    }
}
