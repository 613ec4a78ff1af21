/*
 * Binds a list of Annonce listings to rows inflated from view_cellule, filling title, price, date,
 * region, make/model, seller type and first photo. When the list holds 30 or more entries, one
 * extra trailing row shows the "voir plus" block instead of a listing. Photos load through the
 * shared BitmapManager, whose placeholder the constructor sets.
 */
package com.rendalin.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendalin.activities.R;
import com.rendalin.object.Annonce;
import com.rendalin.util.BitmapManager;
import com.rendalin.util.ImageViewRounded;

import java.util.ArrayList;

public class AnnonceAdapter extends BaseAdapter {   
	  /**
	   * Static, so each new adapter replaces the inflater every adapter uses with one from its own
	   * context.
	   */
	  private static LayoutInflater inflater=null;
	  private Context activity;
	  private ArrayList<Annonce> produit;
	  private String[] data;
	  private boolean voirPlus;
	  
	  public AnnonceAdapter(Context ctx, ArrayList<Annonce> _produit) {
		activity=ctx;
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(activity.getResources(), R.drawable.image));
		produit=_produit;
		// Decided once at construction, so later changes to the list do not add or remove the
		// extra row. With 30 items getCount gives 31; with 29 it gives 29.
		if(produit.size()>=30)
			voirPlus=true;
		else 
			voirPlus=false;
	}

	public int getCount() {  
	  if(voirPlus)
		  return produit.size()+1;
	  else return produit.size();
	}
	public Object getItem(int position) { 
	  // The extra row's position equals the list size and returns the last listing: with 30 items,
	  // position 30 returns item 29.
	  return position<produit.size()?produit.get(position):produit.get(position-1);
	}
	public long getItemId(int position) { 
	  return position;
	}  
	
	public static class ViewHolder{
	    TextView titre;
	    LinearLayout frame;
	    ImageView photo;
	    TextView ville_date;
	    TextView prix;
	    TextView visiteur;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
	  
	  // A fresh row is inflated on every call, so styling set for an Agence row never carries over
	  // to a Particulier row.
	  View v=inflater.inflate(R.layout.view_cellule, parent,false);
	  if(position <produit.size()) {
	  TextView marqueModel= (TextView)v.findViewById(R.id.marque_model);	
	  TextView titre= (TextView)v.findViewById(R.id.titre);
      ImageViewRounded photo= (ImageViewRounded)v.findViewById(R.id.photo);
      TextView prix= (TextView)v.findViewById(R.id.prix);
      TextView date= (TextView)v.findViewById(R.id.date);
      TextView region= (TextView)v.findViewById(R.id.region);
      TextView nature= (TextView)v.findViewById(R.id.nature);
      titre.setText(produit.get(position).getTitre());
      // A negative price shows " - ", while 0 shows "0 DT".
      if(produit.get(position).getPrix()>=0)
      prix.setText(produit.get(position).getPrix()+" DT");
      else prix.setText(" - ");
      // Keeps the first ten characters of the modification date; a shorter string throws
      // StringIndexOutOfBoundsException.
      date.setText(produit.get(position).getsDateModif().substring(0, 10));
      // The literal text "null" is treated as missing, the same as null or empty.
      if(produit.get(position).getRegion()!=null && !produit.get(position).getRegion().equals("") && !produit.get(position).getRegion().equals("null"))
    	  region.setText(produit.get(position).getRegion());
      else region.setText(" - ");
      // With a model the cell reads "make / model"; without one it shows the make alone.
      if(produit.get(position).getModel()!=null && !produit.get(position).getModel().equals("") && !produit.get(position).getModel().equals("null"))
    	  marqueModel.setText(produit.get(position).getMarque()+" / "+produit.get(position).getModel());
      else marqueModel.setText(produit.get(position).getMarque());
      String natureAnnonce="Particulier";
      // Only type 1 is shown as Agence, with black text and the pro background; any other value
      // stays Particulier in the layout's default style.
      if(produit.get(position).getTypeAnnonce()==1)
      {
    	  natureAnnonce="Agence";
    	  nature.setTextColor(Color.BLACK);
    	  nature.setBackgroundResource(R.drawable.bg_view_pro);
      }
	
      nature.setText(natureAnnonce);
      // Only the first photo is loaded, requested at 120 by 90 from PICTURE_URL plus its file
      // name.
      if(produit.get(position).getListPhoto()!=null && produit.get(position).getListPhoto().length>0)
    	  BitmapManager.INSTANCE.loadBitmap(activity.getString(R.string.PICTURE_URL)+produit.get(position).getListPhoto()[0], photo, 120, 90);
      else photo.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.image));
	  }else 
	  {
		  // The "voir plus" row hides the listing layout and shows only the more block.
		  LinearLayout cellule= (LinearLayout)v.findViewById(R.id.layoutCelluleAnnonce);
		  cellule.setVisibility(View.GONE);
		  LinearLayout layoutVoirPlus= (LinearLayout)v.findViewById(R.id.layoutVoirPlus);
		  layoutVoirPlus.setVisibility(View.VISIBLE);
	  }
	  return v;
	}  

	
}
