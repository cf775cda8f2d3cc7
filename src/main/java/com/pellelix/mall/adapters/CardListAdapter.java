/*
 * Supplies rows for a list of bank cards. Each row shows the card's logo loaded through the shared
 * ImageLoader, the bank name, a card-number text with the card type appended, and an icon that
 * marks the default card. The list is created empty on first read when none has been set, so count
 * and lookup work before data arrives. Rows are recycled through a ViewHolder kept in each view's
 * tag.
 */
package com.pellelix.mall.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pellelix.mall.R;
import com.pellelix.mall.bean.BankIndexBean.BankIndexContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡管理列表adapter类
 */
public class CardListAdapter extends BaseAdapter {
    /**
     * Stays null until setCardData runs or getCardData first creates it, so read it through
     * getCardData.
     */
    List<BankIndexContent> cardData;
    private Context context;

    public CardListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Creates an empty list on first use so getCount returns 0 instead of failing before any data
     * is set.
     */
    public List<BankIndexContent> getCardData() {
        if (cardData == null)
            cardData = new ArrayList<BankIndexContent>();
        return cardData;
    }

    /**
     * Stores the caller's list reference and does not notify observers, so callers must call
     * notifyDataSetChanged. If null is stored, the next getCardData call starts a fresh empty
     * list.
     */
    public void setCardData(List<BankIndexContent> cardData) {
        this.cardData = cardData;
    }

    @Override
    public int getCount() {
        return getCardData().size();
    }

    @Override
    public Object getItem(int position) {
        return getCardData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up once per newly inflated row. Recycled rows take the holder
        // from their tag, so every row must be tagged in this branch.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent, the item layout's root layout_ attributes are not applied by the
            // list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_list, null, false);
            viewHolder.iv_bankitem_banklogo = (ImageView) convertView.findViewById(R.id.iv_bankitem_banklogo);
            viewHolder.tv_bankitem_bank_name = (TextView) convertView.findViewById(R.id.tv_bankitem_bank_name);
            viewHolder.tv_bankitem_cardnum = (TextView) convertView.findViewById(R.id.tv_bankitem_cardnum);
            viewHolder.iv_bankitem_more = (ImageView) convertView.findViewById(R.id.iv_bankitem_more);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
        BankIndexContent cc = getCardData().get(position);
        String cardNum = null;
        // If an entry is null, nothing is rebound and a recycled row keeps its previous content.
        if (cc != null) {

            ImageLoader.getInstance().displayImage(cc.getLogo(), viewHolder.iv_bankitem_banklogo);
            viewHolder.tv_bankitem_bank_name.setText(cc.getBank_name());
            // getString fills the resource with the card ending, and the card type is appended
            // straight after it with no separator.
            cardNum = String.format(context.getString(R.string.bank_card_end_num, cc.getEnd()));
            cardNum += cc.getCard_type();
            viewHolder.tv_bankitem_cardnum.setText(cardNum);

            // Only a card with is_default == 1 gets the default-card icon; the others get the arrow.
            if (cc.getIs_default() == 1) {
                viewHolder.iv_bankitem_more.setImageResource(R.drawable.icon_default_card);
            } else {
                // Both branches set an image so that a recycled row never keeps the other row's
                // icon.
                viewHolder.iv_bankitem_more.setImageResource(R.drawable.icon_user_center_next);
            }
        }

        return convertView;
    }

    /**
     * Cached in each row's tag so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        public ImageView iv_bankitem_banklogo;
        public TextView tv_bankitem_bank_name;
        public TextView tv_bankitem_cardnum;
        public ImageView iv_bankitem_more;
    }

}
