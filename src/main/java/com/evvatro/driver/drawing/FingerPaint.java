/*
 * Shows the proof-of-delivery screen: a DrawView signature pad, a list of the shipments, a damage
 * summary dialog and customer legal texts. The static proofOfDeliveryData must be set before the
 * activity starts; without shipments the activity finishes at once. Stroke points and Paths live
 * in static lists handed to the DrawView by reference, so they outlive the activity: callers can
 * preload them with setPath before launch and collect them afterwards with getSignature and
 * getPath, which hand the lists out and start fresh ones.
 */
package com.evvatro.driver.drawing;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvatro.driver.R;
import com.evvatro.driver.XmlParser;
import com.evvatro.driver.data.DamageData;
import com.evvatro.driver.data.ProofOfDeliveryData;
import com.evvatro.driver.shipment.ChangeableProperty;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentCustomer;
import com.evvatro.driver.utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FingerPaint extends GraphicsActivity
{
	/**
	 * The one Paint used for all strokes; the DrawView receives this same object.
	 */
	private Paint       mPaint;
    private MaskFilter  mEmboss;
    private MaskFilter  mBlur;
    private DrawView    mView;
    
    /**
     * Input for the whole screen, read in onCreate and by the adapters; it must hold a non-empty
     * shipmentArrayList or onCreate finishes.
     */
    public static ProofOfDeliveryData proofOfDeliveryData;
    /**
     * Static so the captured strokes stay available after finish; replaced by getSignature and
     * setPath.
     */
    private static List<PointF> signature = new LinkedList<PointF>();
	private static List<Path> path = new ArrayList<Path>();
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Builds mPaint before it is handed to the view below.
        initGraphics();
        
        setContentView(R.layout.pod);
        mView = (DrawView) findViewById(R.id.draw_view);
        mView.mPaint = mPaint;
		// The cast holds only while signature is a LinkedList, as the initialiser, getSignature
		// and a null argument to setPath make it; any other List passed to setPath would fail
		// here.
		mView.signature = (LinkedList<PointF>)signature;
		mView.path = path;
		
		// Checked after the view is wired, so a missing or empty shipment list closes the screen
		// before any list or dialog is built.
		if (proofOfDeliveryData == null || proofOfDeliveryData.shipmentArrayList.size() == 0)
		{
			finish();
			return;
		}
		
		final TextView view = (TextView)findViewById(R.id.drawViewText);
		// The hint disappears on the first touch; returning false leaves the touch unconsumed by
		// this listener.
		view.setOnTouchListener((View v, MotionEvent event) ->
		{
			view.setVisibility(TextView.GONE);
			return false;
	    });
		
		((Button)findViewById(R.id.btnClear)).setOnClickListener((View v) ->
		{
			mView.clearCanvas();
			// The static lists are cleared as well as the view's, because they are different
			// objects once getSignature or getPath has swapped them.
			signature.clear();
			path.clear();
			view.setVisibility(TextView.VISIBLE);
	    });
		
		
		((Button)findViewById(R.id.btnSave)).setOnClickListener((View v) -> finish());
		((Button)findViewById(R.id.btnCancel)).setOnClickListener((View v) ->
		{
			mView.clearCanvas();
			signature.clear();
			path.clear();
			view.setVisibility(TextView.VISIBLE);
			finish();
	    });
		
		ArrayList<DamageData> damages = new ArrayList<DamageData>();
		// Keyed by customer id, so several shipments of one customer give one entry, the last one
		// read winning.
		Map<String, CustomerPodText> customerTexts = new HashMap<String, FingerPaint.CustomerPodText>();
		
		for(Shipment shipment : FingerPaint.proofOfDeliveryData.shipmentArrayList)
		{
			ShipmentCustomer customerData = shipment.getShipmentCustomer(this.proofOfDeliveryData.dataContainer);
			if(customerData != null)
			{
				String cText = customerData.getCUS_PodLegalInformation();
				if(!TextUtils.isEmpty(cText))
				{
			    	CustomerPodText podText = new CustomerPodText();
			    	podText.CustomerPodText = cText ;
			    	// The logo is looked up only for a positive image id; a NullPointerException
			    	// anywhere in the lookup leaves it null, which the information adapter handles
			    	// by hiding the image.
			    	if(customerData.getCUS_IMG_Id() > 0)
					{
						try
						{
							podText.CustomerLogo = this.proofOfDeliveryData.dataContainer.getCustomerImageWithId(customerData.getCUS_IMG_Id()).getIMG_Bitmap();
						}
						catch (NullPointerException e)
						{
							podText.CustomerLogo = null;
						}
					}
			    	podText.CustomerName = customerData.getCUS_CustomerName();
			    	podText.CustomerId = customerData.getCUS_CustomerId();
			    	customerTexts.put(podText.CustomerId, podText);
				}
			}
			// Damages are gathered from every shipment, whether or not its customer has legal
			// text.
			damages.addAll(shipment.getShipmentDamageDatas(this.proofOfDeliveryData.dataContainer));
		}
		this.mAdapter = new ProofOfDeliveryAdapter(this, R.layout.list_shipment, this.proofOfDeliveryData.shipmentArrayList);
		((ListView)findViewById(R.id.podInfoListView)).setAdapter(this.mAdapter);
		if(damages.size() > 0)
		{
			Button btnDamages = (Button)findViewById(R.id.btnDamages);
			findViewById(R.id.llDamages).setVisibility(LinearLayout.VISIBLE);
			btnDamages.setVisibility(Button.VISIBLE);
			// Picks singular or plural wording from the count: 1 gives "1 " plus the damage
			// string, 3 gives "3 " plus the damages string.
			String title = damages.size() == 1 ? (damages.size() + " " + this.getString(R.string.damage)) : (damages.size() + " " + this.getString(R.string.damages));
			btnDamages.setText(title);
			// The dialog uses the damages list and title captured here, both built once in
			// onCreate.
			btnDamages.setOnClickListener((View v) ->
			{
			    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			    LayoutInflater inflater = getLayoutInflater();
			    View dialogLayout = inflater.inflate(R.layout.listviewlayout, null);
			    DamageSummaryAdapter adapterDamage = new DamageSummaryAdapter(this, R.layout.simple_damage_list_item, damages);
			    // With more than one shipment, each damage row also shows its order number.
			    adapterDamage.setShipmentCount(FingerPaint.proofOfDeliveryData.shipmentArrayList.size());
		        builder.setView(dialogLayout);
		        builder.setCancelable(true);
		        
		        ListView list = (ListView)dialogLayout.findViewById(R.id.listview);
		        list.setAdapter(adapterDamage);
		        
		        TextView tv = (TextView)dialogLayout.findViewById(R.id.tvHeader);
		        tv.setText(title);
		        
		        AlertDialog dialog = builder.create();
		        Window window = dialog.getWindow();
		        // A transparent decor background leaves only the inflated layout's own background
		        // visible.
		        View view_bg = window.getDecorView();
		        view_bg.setBackgroundResource(android.R.color.transparent);
	        
				dialog.show();
			});    
		}
		
		TextView tvPodType = (TextView)findViewById(R.id.tvPodType);
		tvPodType.setText(FingerPaint.proofOfDeliveryData.getPodTypeString());
		// The customer-text button appears only when at least one customer has legal text.
		if (customerTexts.size() > 0)
			{
				ImageButton ib = (ImageButton) findViewById(R.id.btnCusPodText);
				// The container the damage button uses is made visible here too, so this button
				// shows even when there are no damages.
				findViewById(R.id.llDamages).setVisibility(LinearLayout.VISIBLE);
				ib.setVisibility(TextView.VISIBLE);
				ib.setOnClickListener((View v) ->
				{
				    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				    LayoutInflater inflater = getLayoutInflater();
				    View dialogLayout = inflater.inflate(R.layout.podinformationlayout, null);
			        builder.setView(dialogLayout);
			        
			        ListView list = (ListView)dialogLayout.findViewById(R.id.podInfoListView);
			        // A fresh list is built from the map's values on each click, so the order
			        // follows HashMap iteration, not shipment order.
			        ProofOfDeliveryInformationAdapter adapter = new ProofOfDeliveryInformationAdapter(this,
							android.R.layout.simple_list_item_1, new ArrayList<CustomerPodText>(customerTexts.values()));
			        list.setAdapter(adapter);
				    
					builder.show();
				});
			}
    }
    
	/**
	 * Red, 4-pixel, anti-aliased strokes with round joins and caps, so line ends and corners look
	 * smooth.
	 */
	private void initGraphics()
	{
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(4);

        mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 },
                                       0.4f, 6, 3.5f);
        mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
	}
    
    /**
     * Changes the Paint the view shares, so the stroke in progress, later strokes and any repaint
     * of stored paths on resize all use the new colour.
     */
    public void colorChanged(int color)
    {
        mPaint.setColor(color);
    }
    
    /**
     * Hands out the collected points and installs an empty list so the next signature starts
     * clean; a DrawView still open keeps its reference to the handed-out list and goes on adding
     * to it.
     */
    public static List<PointF> getSignature()
    {
    	List<PointF> fsignature = signature;
    	signature = new LinkedList<PointF>();
    	return fsignature;
    }
    
    /**
     * Same hand-off as getSignature, for the stroke Paths.
     */
    public static List<Path> getPath()
    {
    	List<Path> fpath = path;
    	path = new ArrayList<Path>();
    	return fpath;
    }
    
    /**
     * Restores earlier strokes for the next onCreate; null for either argument becomes an empty
     * list. The signature given must be a LinkedList, since onCreate casts it.
     */
    public static void setPath(List<Path> path, List<PointF> signature)
    {
    	FingerPaint.path = path;
    	FingerPaint.signature = signature;
		if (FingerPaint.path == null)
			FingerPaint.path = new ArrayList<Path>();
		if (FingerPaint.signature == null)
			FingerPaint.signature = new LinkedList<PointF>();
    }
    
	/**
	 * Shows each shipment as a row whose body XmlParser builds from the shipment's mapped values
	 * and its customer, service type and vehicle type codes.
	 */
	private class ProofOfDeliveryAdapter extends ArrayAdapter<Shipment>
	{
		private Context mContext;
		private ArrayList<Shipment> shipments;
		
	    public ProofOfDeliveryAdapter(Context context, int textViewResourceId, ArrayList<Shipment> objects)
	    {
	        super(context, textViewResourceId, objects);
	        mContext = context;
	        shipments = objects;
	    }
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call instead of reusing convertView, so the generated
			// layout is always added to an empty root.
			LayoutInflater inflater =  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.list_shipment, null);
			Shipment shipment = this.shipments.get(position);
			RelativeLayout rllayout = (RelativeLayout) v.findViewById(R.id.root);
			LinearLayout llorderObject = XmlParser.getLayout(FingerPaint.this,
					shipment.getMappedValues(FingerPaint.this.getResources(), FingerPaint.proofOfDeliveryData.dataContainer),
					XmlParser.Layout.PodRows,
					shipment.getSHI_CustomerCode(),shipment.getSHI_ServiceTypeCode(), shipment.getSHI_VehicleTypeCode(), shipment, FingerPaint.proofOfDeliveryData.dataContainer);
			LinearLayout linearHead = ((LinearLayout)v.findViewById(R.id.linearhead));
			linearHead.setBackgroundColor(Color.WHITE);
			GradientDrawable drawableItem = Util.getBackgroundRoundedItemDrawable();
			drawableItem.setColor(Color.WHITE);
			linearHead.setBackgroundDrawable(drawableItem);
			rllayout.setBackgroundColor(Color.WHITE);
			rllayout.addView(llorderObject);
			return v;
		}
	}
	
	/**
	 * Lists customer legal texts with each customer's name and, when present, logo.
	 */
	private class ProofOfDeliveryInformationAdapter extends ArrayAdapter<CustomerPodText>
	{
		private Context mContext;
		private ArrayList<CustomerPodText> proofOfDeliveryData;
		
		public ProofOfDeliveryInformationAdapter(Context context, int textViewResourceId, ArrayList<CustomerPodText> objects)
		{
			super(context, textViewResourceId, objects);
	        mContext = context;
	        proofOfDeliveryData = objects;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater =  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.list_podtext, null);
			CustomerPodText podText = this.proofOfDeliveryData.get(position);
			((TextView)v.findViewById(R.id.textViewPodText)).setText(podText.CustomerPodText);
			ImageView imageView = (ImageView)v.findViewById(R.id.imageViewCustomerLogo);
			// A missing logo hides the image view; a present one is shown at a fixed 200 by 200
			// pixels.
			if(podText.CustomerLogo == null)
				imageView.setVisibility(View.GONE);
			else
			{
				imageView.setImageBitmap(podText.CustomerLogo);
            	RelativeLayout.LayoutParams thumbnailParams = new RelativeLayout.LayoutParams(200, 200);
	            imageView.setLayoutParams(thumbnailParams);
			}
			((TextView)v.findViewById(R.id.textViewCustomerName)).setText(podText.CustomerName);
			LinearLayout linearHead = ((LinearLayout)v.findViewById(R.id.linearPodTextHead));
			linearHead.setBackgroundColor(Color.WHITE);
			GradientDrawable drawableItem = Util.getBackgroundRoundedItemDrawable();
			drawableItem.setColor(Color.WHITE);
			linearHead.setBackgroundDrawable(drawableItem);
			return v;
		}
	}
	/**
	 * One entry per customer id, holding the text, name and logo shown in the information dialog.
	 */
	private class CustomerPodText
	{
		public String CustomerId;
		public String CustomerPodText;
		public String CustomerName;
		public Bitmap CustomerLogo;
	}
	
	/**
	 * Damage rows for the summary dialog; convertView is reused, so each optional section is set
	 * visible or hidden on every call.
	 */
	public class DamageSummaryAdapter extends ArrayAdapter<DamageData>
	{
		private Context mContext;
	    private ArrayList<DamageData> shipmentDamages;
	    public ChangeableProperty change;
		private int ShipmentCount;
		
	    /**
	     * Must be set before the list is shown; above 1, the order number row is displayed.
	     */
	    public void setShipmentCount(int shipmentCount)
	    {
	    	ShipmentCount = shipmentCount;
		}
	    
	    public DamageSummaryAdapter(Context context, int textViewResourceId, ArrayList<DamageData> objects)
	    {
	        super(context, textViewResourceId, objects);
	        mContext = context;
	        shipmentDamages = objects;
	    }
	    
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View item = convertView;
			if(item == null)
			{
				LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				item = mInflater.inflate(R.layout.simple_damage_list_item, null);
			}
			DamageData damage = shipmentDamages.get(position);
			TextView tv = (TextView)item.findViewById(R.id.tvDamageOrderNumber);
			// The order number row is only ever made visible; ShipmentCount is set once per
			// dialog, so every row takes the same branch.
			if (ShipmentCount > 1)
			{
				tv.setText(damage.DEL_Id);
				((LinearLayout)item.findViewById(R.id.llDamageOrderNumber)).setVisibility(LinearLayout.VISIBLE);
			}
			tv = (TextView)item.findViewById(R.id.tvDamageType);
			tv.setText(damage.DamageTypeName);
			// Event, reason and comment rows each show only for a non-empty value and are hidden
			// otherwise, so a recycled row never keeps an earlier damage's text visible.
			if (damage.DamageEventName != null && damage.DamageEventName.length() > 0)
			{
				tv = (TextView)item.findViewById(R.id.tvDamageEvent);
				tv.setText(damage.DamageEventName);
				((LinearLayout)item.findViewById(R.id.llDamageEvent)).setVisibility(LinearLayout.VISIBLE);
			}
			else
				((LinearLayout)item.findViewById(R.id.llDamageEvent)).setVisibility(LinearLayout.GONE);
			if (damage.DamageReasonName != null && damage.DamageReasonName.length() > 0)
			{
				tv = (TextView)item.findViewById(R.id.tvDamageReason);
				tv.setText(damage.DamageReasonName);
				((LinearLayout)item.findViewById(R.id.llDamageReason)).setVisibility(LinearLayout.VISIBLE);
			}
			else
				((LinearLayout)item.findViewById(R.id.llDamageReason)).setVisibility(LinearLayout.GONE);
			if (damage.DamageComment != null && damage.DamageComment.length() > 0)
			{
				tv = (TextView)item.findViewById(R.id.tvDamageComment);
				tv.setText(damage.DamageComment);
				((LinearLayout)item.findViewById(R.id.llDamageComment)).setVisibility(LinearLayout.VISIBLE);
			}
			else
				((LinearLayout)item.findViewById(R.id.llDamageComment)).setVisibility(LinearLayout.GONE);
			LinearLayout linearHead = ((LinearLayout)item.findViewById(R.id.llPodDamageInfo));
			linearHead.setBackgroundColor(Color.WHITE);
			GradientDrawable drawableItem = Util.getBackgroundRoundedItemDrawable();
			drawableItem.setColor(Color.WHITE);
			linearHead.setBackgroundDrawable(drawableItem);
			item.setBackgroundColor(Color.WHITE);
			return item;
		}
	}
	/**
	 * Adapter for the shipment list, assigned in onCreate.
	 */
	private ProofOfDeliveryAdapter mAdapter;
}
