/*
 * Backs a RecyclerView grid of picked media (LocalMedia) that ends with an add tile while fewer
 * than selectMax items are held. getItemCount and getItemViewType work as a pair: the tile sits at
 * position list.size, and once the list is full no position equals list.size, so the tile drops
 * out. Binding a media cell picks the cut, compressed or original path, shows a duration label for
 * video or audio, and loads the image with Glide. The delete button removes from the shared list
 * and sends the matching change notifications. The add tile fires the required
 * OnAddPicClickListener, and each media cell fires an optional OnItemClickListener.
 */
package com.sytenia.kehouxing.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sytenia.kehouxing.R
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DateUtils
import com.luck.picture.lib.tools.StringUtils

import java.io.File

/**
 * 功能描述：展示图片列表 Adapter
 */

class GridImageAdapter constructor(var context: Context, var mOnAddPicClickListener: OnAddPicClickListener) : RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * After setList this is the caller's own list object, so deletions made by the delete button
     * show up in the caller's reference too.
     */
    private var list: MutableList<LocalMedia> = ArrayList()
    /**
     * Upper bound on the media count; once list.size reaches it, getItemCount stops adding the
     * extra tile.
     */
    private var selectMax = 9
    /**
     * Optional; only cells bound after it has been set get a click handler.
     */
    private var mItemClickListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == TYPE_CAMERA) {
            holder.mImg.setImageResource(R.drawable.addimg_1x)
            holder.mImg.setOnClickListener { mOnAddPicClickListener.onAddPicClick() }
            // Hidden but kept in the layout, because this holder may be recycled from a media cell
            // whose delete button was visible.
            holder.ll_del.visibility = View.INVISIBLE
        } else {
            // An itemCount of 2 means one media cell plus the add tile, so the only media item, at
            // position 0, has no delete button.
            if (itemCount == 2 && position == 0) {
                holder.ll_del.visibility = View.GONE
            } else {
                holder.ll_del.visibility = View.VISIBLE
            }
            holder.ll_del.setOnClickListener {
                // Reads the live position at click time, because the position seen at bind time
                // shifts after earlier removals.
                val index = holder.adapterPosition
                // adapterPosition 可能为 -1（NO_POSITION），此时不删除
                if (index != RecyclerView.NO_POSITION) {
                    list.removeAt(index)
                    notifyItemRemoved(index)
                    // A full grid has no add tile; dropping below selectMax brings it back.
                    if (list.size == selectMax - 1) notifyItemInserted(list.size)
                    // Rebinds from index onward so the shifted cells recompute their delete-button
                    // visibility, including the two-item rule above.
                    notifyItemRangeChanged(index, list.size)
                }
            }
            val media = list[position]
            val mimeType = media.mimeType
            var path = ""
            if (media.isCut && !media.isCompressed) {
                // 裁剪过
                path = media.cutPath
            } else if (media.isCompressed || (media.isCut && media.isCompressed)) {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                path = media.compressPath
            } else {
                // 原图
                path = media.path
            }
            if (media.isCompressed) {
                // Logs the compressed file size in KB by integer division; for example, 153600
                // bytes logs as 150k.
                Log.i("compress image result:", (File(media.compressPath).length() / 1024).toString() + "k")
                Log.i("压缩地址::", media.compressPath)
            }
            Log.i("原图地址::", media.path)
            val pictureType = PictureMimeType.isPictureType(media.pictureType)
            if (media.isCut) {
                Log.i("裁剪地址::", media.cutPath)
            }
            val duration = media.duration
            // Visible here only for video, but the audio branch below forces it visible too, so
            // both types show the label.
            holder.tv_duration.visibility = if (pictureType == PictureConfig.TYPE_VIDEO) View.VISIBLE else View.GONE
            if (mimeType == PictureMimeType.ofAudio()) {
                holder.tv_duration.visibility = View.VISIBLE
                val drawable = ContextCompat.getDrawable(context,
                        R.drawable.picture_audio)
                StringUtils.modifyTextViewDrawable(holder.tv_duration, drawable!!, 0)
            } else {
                val drawable = ContextCompat.getDrawable(context,
                        R.drawable.video_icon)
                StringUtils.modifyTextViewDrawable(holder.tv_duration, drawable!!, 0)
            }
            // The duration is always formatted; for images the label is simply hidden.
            holder.tv_duration.text = DateUtils.timeParse(duration)
            if (mimeType == PictureMimeType.ofAudio()) {
                holder.mImg.setImageResource(R.drawable.audio_placeholder)
            } else {
                val options = RequestOptions()
                        .centerCrop()
                        .placeholder(R.color.color_f6)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                // Glide center-crops the image, shows color_f6 while loading, and caches both
                // source and transformed data on disk (DiskCacheStrategy.ALL).
                Glide.with(holder.itemView.context)
                        .load(path)
                        .apply(options)
                        .into(holder.mImg)
            }
            //itemView 的点击事件
            if (mItemClickListener != null) {
                // Passes the position at click time, which can be NO_POSITION if the cell is being
                // removed.
                holder.itemView.setOnClickListener { v -> mItemClickListener?.onItemClick(holder.adapterPosition, v)}
            }
        }
    }

    override fun getItemCount(): Int {
        // Example: with selectMax 9 and 3 items there are 4 cells, and position 3 is the add tile;
        // with 9 items there are 9 cells and no tile.
        return if (this.list.size < this.selectMax) {
            list.size + 1
        } else {
            list.size
        }
    }

    fun setList(list: MutableList<LocalMedia>) {
        this.list = list
    }

    fun getList(): List<LocalMedia> {
        return list
    }

    private fun isShowAddItem(position: Int): Boolean {
        val size = if (list.size == 0) 0 else list.size
        // True only for the index just past the last media item; for a full list getItemCount
        // never reaches that index.
        return position == size
    }

    override fun getItemViewType(position: Int): Int {
        return if (isShowAddItem(position)) {
            TYPE_CAMERA
        } else {
            TYPE_PICTURE
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Both view types use the same layout, and onBindViewHolder switches the content by type.
        val view = mInflater.inflate(R.layout.item_filter_image, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * 设置选择最大图片数
     */
    fun setSelectMax(selectMax: Int) {
        // Read by getItemCount and by the delete handler on their next call.
        this.selectMax = selectMax
    }

    /**
     * 点击添加图片
     */
    interface OnAddPicClickListener {
        fun onAddPicClick()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mItemClickListener = listener
    }

    /**
     * itemView点击接口
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, v: View)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        internal var mImg: ImageView = itemView.findViewById(R.id.fiv)
        internal var ll_del: LinearLayout = itemView.findViewById(R.id.ll_del)
        internal var tv_duration: TextView = itemView.findViewById(R.id.tv_duration)
    }

    companion object {
        /**
         * View-type ids returned by getItemViewType and checked in onBindViewHolder.
         */
        const val TYPE_CAMERA = 1
        const val TYPE_PICTURE = 2
    }
}
