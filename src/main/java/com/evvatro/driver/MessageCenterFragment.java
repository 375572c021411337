/*
 * Shows free-text messages from a bound service in a list, lets the user compose and send new
 * ones, and asks for unconfirmed outgoing items to be marked as read. onCreate wraps the shared
 * mMessages list in an adapter and binds the service. The connect callback and every change
 * callback both lead to loadMessages. That method refills mMessages on the UI thread, counts
 * unconfirmed outgoing items and pushes a badge count to the pager's TabsAdapter under the tag
 * from the arguments. The pager and its adapter are captured in onCreateView, and the compose
 * widgets are wired on each onResume.
 */
package com.evvatro.driver;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.evvatro.driver.data.ObjectList;
import com.evvatro.driver.syncdata.FreeTextMessage;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.utility.Util;

import event.ChangeListEventObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageCenterFragment extends ListFragment implements FragmentFocus
{
	private EditText               mOutEditText;
	private TabsAdapter mTabsAdapter;
	private ViewPager mViewPager;
	private String                 mTag;
	private CommunicationBinding mBinding = new CommunicationBinding();
	private ArrayList<FreeTextMessage> mMessages = new ArrayList<>();
	private MessageAdapter mAdapter;

	private Button                 mSendButton;
	public MessageCenterFragment()
	{
		super();
	};

	private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener()
	{
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
		{
			// Only the key-up of an IME_NULL action sends, and the text is neither trimmed nor
			// cleared here; returning true consumes every editor action.
			if (actionId == EditorInfo.IME_NULL
					&& event.getAction() == KeyEvent.ACTION_UP)
			{
				String message = view.getText().toString();
				sendMessage(message,null);
			}
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null)
		{
			mTag = arguments.getString("Tag");
		}


		// The adapter holds mMessages itself, so loadMessages only has to mutate that list and
		// call notifyDataSetChanged for the view to refresh.
		setListAdapter(mAdapter = new MessageAdapter(getActivity(), R.layout.message, R.id.messagetext, mMessages));
		mBinding.doBindService(getActivity(),(changedEventObject)->{
			// Connected
			onServiceBound();
			},(event)->{
			// Changes
			onNewChanges(event);
			},null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Initialize the send button with a listener that for click events
		setupChat();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		// The container is assumed to be the hosting ViewPager; the adapter taken from it is what
		// loadMessages uses to set the tab badge.
		mViewPager = (ViewPager) container;
		mTabsAdapter = (TabsAdapter)mViewPager.getAdapter();
		return inflater.inflate(R.layout.messagecenter, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		getListView().setItemsCanFocus(true);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getListView().setOnItemClickListener((adapter,view,pos,id)->{
			FreeTextMessage ftm = mMessages.get(pos);
			ProgressBar progress = (ProgressBar) view.findViewById(R.id.messageprogressbar);
			TextView text = (TextView) view.findViewById(R.id.messagereadtv);

			// An unconfirmed outgoing row swaps its read label for a progress bar and broadcasts
			// its id within this app's package; the next getView for the row hides the bar again.
			if(!ftm.getFTM_Confirmed() && ftm.getFTM_Outgoing()) { //the confirmation status is in TextView text.

				//Show progress bar
				text.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				Intent intent = new Intent("com.evvatro.driver.markasread");
				intent.putExtra("ftm_id", ftm.getFTM_Id());
				intent.setPackage(getActivity().getPackageName());
				getActivity().sendBroadcast(intent);
			}
		});

	}
	private void onNewChanges(ChangeListEventObject event)
	{
		loadMessages();
	}

	private void loadMessages()
	{
		// Change callbacks can arrive after the fragment is detached or while the activity closes,
		// so nothing is touched then.
		if ( getActivity()==null || getActivity().isFinishing())
		{
			return;
		}
		// Empty the list.
		getActivity().runOnUiThread(() ->
		{
			mMessages.clear();
			Util.logInformation("loadMessages");
			ObjectList<FreeTextMessage> ftmlist = mBinding.getServerProxy().getDataContainer().getFreeTextMessages();
			int unread=0;
			// Copying under the list's own lock keeps the snapshot consistent with any other code
			// that locks the same list.
			synchronized(ftmlist) {
				mMessages.addAll(ftmlist);
				for (int i = 0; i < mMessages.size(); i++) {
					FreeTextMessage fm = mMessages.get(i);
					if(!fm.getFTM_Confirmed() && fm.getFTM_Outgoing()) //unread message
						unread++;
				}
			}
			try {
				mAdapter.notifyDataSetChanged();
			}catch (NullPointerException e) { Util.logError(e);}

			// Unread wins. With 3 of 10 unread the badge shows 3 with the flag true; with 0 of 10
			// it shows 10 with the flag false.
			int badgeCount = unread>0? unread:mMessages.size();
			try {
				mTabsAdapter.setBadgeCount(mTag,badgeCount,unread>0);
			}
			catch (NullPointerException e) {
				Util.logError(e);
				// If the cached adapter was null, it is read again from the pager once before
				// giving up with a log entry.
				try{
					mTabsAdapter = (TabsAdapter)mViewPager.getAdapter();
					mTabsAdapter.setBadgeCount(mTag,badgeCount,unread>0);
				}catch (NullPointerException ee) { Util.logError(ee);}
			}
			Util.logInformation("Items in list: "+mMessages.size());
		});

	}

	private void setupChat()
	{
		// Views are found through the activity, not the fragment's own view, and the listeners are
		// reattached on every resume.
		getActivity().runOnUiThread(() ->
		{
			// Initialize the compose field with a listener for the return key
			mOutEditText = (EditText) getActivity().findViewById(R.id.edit_text_out);
			mOutEditText.setOnEditorActionListener(mWriteListener);

			// Initialize the send button with a listener that for click events
			mSendButton = (Button) getActivity().findViewById(R.id.button_send);
			mSendButton.setOnClickListener(v ->
			{
				// Send a message using content of the edit text widget
				TextView view = (TextView) getActivity().findViewById(
						R.id.edit_text_out);
				String message = view.getText().toString().trim();
				// Empty or whitespace-only input is ignored, so nothing is sent and the field is
				// left as is.
				if(message.length()==0) return;
				sendMessage(message,null);
				// Clear the edit text field
				view.setText("");
				// Hide virtual keyboard
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mOutEditText.getWindowToken(), 0);
			});
		});
	}

	/**
	 * Sends a message.
	 *
	 * @param message A string of text to send.
	 */
	private void sendMessage(String message,Shipment shipment)
	{
		// Both callers pass a null shipment. The list itself is only refilled when the service
		// reports changes through onNewChanges.
		mBinding.getServerProxy().sendFreeTextMessage(message,shipment);
		getActivity().runOnUiThread(new Runnable(){
			public void run()
			{
				mAdapter.notifyDataSetChanged();
			}});
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the bind in onCreate.
		mBinding.doUnbindService();
	}

	@Override
	public void onFocus()
	{
		// Depends on setupChat having run in onResume; before that mOutEditText is still null.
		mOutEditText.requestFocus();
	}


	protected void onServiceBound()
	{
		loadMessages();
	}

	private class MessageAdapter extends ArrayAdapter<FreeTextMessage>
	{
		private List<FreeTextMessage> items;
		/**
		 * One formatter per adapter, used only from getView on the UI thread.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
		public MessageAdapter(Context context, int resource,
							  int textViewResourceId, List<FreeTextMessage> objects)
		{
			super(context, resource, textViewResourceId, objects);
			this.items = objects;
		}

		public MessageAdapter(Context context, int resource, ArrayList<FreeTextMessage> objects)
		{
			super(context, resource, objects);
			this.items = objects;
		}

		public MessageAdapter(Context context, int resource, List<FreeTextMessage> objects)
		{
			super(context, resource, objects);
			this.items = objects;
		}

		public View getView(int pos, View convertView, ViewGroup parent)
		{
			// The base class inflates the row and fills messagetext from the item's toString; the
			// rest of this method restyles that row.
			View v = super.getView(pos, convertView, parent);
			FreeTextMessage message = items.get(pos);
			if (message != null)
			{
                RelativeLayout layout = (RelativeLayout) v;
				TextView title = (TextView) v.findViewById(R.id.messagetext);
				TextView readTv = (TextView) v.findViewById(R.id.messagereadtv);
				ProgressBar progress = (ProgressBar) v.findViewById(R.id.messageprogressbar);
				// Reset on every bind so a recycled row never keeps a progress bar from an earlier
				// click.
				progress.setVisibility(View.GONE);
				title.setFocusable(true);
                // Outgoing confirmed rows are orange, outgoing unconfirmed rows are yellow with
                // the read label shown and the title not focusable, and incoming rows are grey.
                if (message.getFTM_Outgoing())
				{
					if(message.getFTM_Confirmed()) {
                        // mutate keeps the colour change on this row's background only, instead of
                        // the drawable state it may share with other rows.
                        GradientDrawable shape = (GradientDrawable) layout.getBackground().mutate();
                        shape.setColor(Color.argb(128, 255, 126, 0));
						readTv.setVisibility(View.GONE);
					}
					else {
                        GradientDrawable shape = (GradientDrawable) layout.getBackground().mutate();
                        shape.setColor(Color.argb(128,255,225,53));
						title.setFocusable(false);
						readTv.setVisibility(View.VISIBLE);
					}
				}
				else {
					int color = getResources().getColor(R.color.grey);
				    GradientDrawable shape = (GradientDrawable) layout.getBackground().mutate();
				    shape.setColor(color);
					readTv.setVisibility(View.GONE);
				}

				String receivedTxt = getString(R.string.received);
				String sentTxt = getString(R.string.sent);
				String tagPrefix = ((!message.getFTM_Outgoing())? sentTxt : receivedTxt)+" ";
				// The name part is added only when the name is non-empty, as the "from" label
				// followed by the name.
				String tagExt = (message.getFTM_FTM_FirstAndLastName().length() == 0)? ""
						:" "+getString(R.string.from)+": "+message.getFTM_FTM_FirstAndLastName();

				TextView lbl = (TextView) v.findViewById(R.id.time);

				// A message without a creation time shows just "-" in place of prefix, time and
				// name.
				if (message.getFTM_Created() != null)
				{
					lbl.setText(tagPrefix+format.format(message.getFTM_Created())+tagExt);
				}
				else
				{
					lbl.setText("-");
				}
                lbl.setTextColor(ColorStateList.valueOf(Color.argb(213,94,0,0)));
			}
			return v;
		}
	}
}
