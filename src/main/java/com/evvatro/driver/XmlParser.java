/*
 * Turns an XML layout description into either an Android view tree or a CPCL printer string for
 * shipment data. init parses the customer layout XML and a default XML into static Documents and
 * empties the design list. parseLayout then stores, for one Layout type, each design's rows of
 * item nodes as LayoutDesign entries in that shared list. getDesign scores the stored designs
 * against customer, service type and vehicle type codes and returns the best one's rows, which
 * getLayout and getCpclLayout walk, filling each item from a data map through parseContent or the
 * arithmetic in calculateContents. Callers must run init, then parseLayout for every layout type
 * they need, before rendering.
 */
package com.evvatro.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.utility.Util;
import com.evvatro.driver.zebra.Cpcl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlParser {
	/**
	 * Customer layout document set by init; parseLayout does nothing while it is null.
	 */
	private static Document doc = null;
	/**
	 * Fallback document: when a design lacks the requested layout section, parseLayout takes that
	 * section from the first design in this document.
	 */
	private static Document docDefault = null;
	/**
	 * Static list shared by every caller: init empties it and each parseLayout call appends to it,
	 * so designs for different layout types accumulate side by side.
	 */
	private static List<LayoutDesign> mDesigns = new ArrayList<LayoutDesign>(); 
	
	/**
	 * Each constant carries the XML element name of its layout section; toString returns that
	 * name, and parseLayout passes it to getElementsByTagName.
	 */
	public static enum Layout {
        Summary("summaryrows"), 
        Expanded("expandedrows"), 
        Scan("scanrows"), 
        Print("printrows"),
        ScanDetail("scandetailrows"), 
        PodRows("podrows"); 

        String name;

        private Layout(String stringname) {
            name = stringname;
        } 
		@Override
		public String toString() {
			return name;
		}
	}
	
	
	/**
	 * Appends the design unless an entry already compares equal to it, with ==, on both layout
	 * type and design name; the scan always covers the whole list.
	 */
	private static void addDesign(LayoutDesign newDesign) {
		boolean found = false;
		for (LayoutDesign Design : mDesigns) {
			if (Design.mLayoutType == newDesign.mLayoutType && Design.mDesignName == newDesign.mDesignName) {
				found = true;
			}
		}
		if (!found) {
			mDesigns.add(newDesign);
		}
	}
	
	/**
	 * Declaration order matters because getDesign compares ordinals: a default design
	 * (MatchDefault) outranks a design without code rules (MatchNoArguments) but loses to any
	 * design whose code lists all matched.
	 */
	public static enum MatchLevel { NoMatch, NoMatchCorrectType, MatchNoArguments, MatchDefault, MatchOneOfOne, MatchTwoOfTwo, MatchThreeOfThree };
	
	/**
	 * Scores every stored design with CheckMatch and keeps the first one with the highest ordinal;
	 * ties keep the earlier design because the comparison is strict. Example: a default design
	 * scores MatchDefault, while a design with customerCodes "A,B" called with customer "A" scores
	 * MatchOneOfOne and wins. A design of the right layout type whose code lists fail still scores
	 * NoMatchCorrectType, which beats NoMatch, so it can be chosen when nothing scores higher. The
	 * result holds one NodeList of items per row element.
	 */
	public static ArrayList<NodeList> getDesign(Layout layoutType, String customerCode, String serviceTypeCode, String vehicleTypeCode) {
		LayoutDesign MatchingDesign = null;
		MatchLevel currentMatch = MatchLevel.NoMatch;
		ArrayList<LayoutDesign> possibles = new ArrayList<LayoutDesign>();
		for (LayoutDesign Design : mDesigns) {
			MatchLevel levelMatched = Design.CheckMatch(layoutType, customerCode, serviceTypeCode, vehicleTypeCode);

			if (levelMatched != MatchLevel.NoMatch) {
				possibles.add(Design);
				if (levelMatched.ordinal() > currentMatch.ordinal()) {
					MatchingDesign = Design;
					currentMatch = levelMatched;
				}
			}
		}
		return MatchingDesign.mNodeList;
	}
	
	/**
	 * True once init has parsed a layout document and at least one parseLayout call has stored a
	 * design.
	 */
	public static boolean isInitialized() {
		return doc != null && mDesigns.size() > 0;
	}

	/**
	 * Builds a CPCL label string from the chosen design. Each row's first itemname picks its data
	 * group: a dotted name such as "PACKAGE.STATUS" selects the ValueGroup named before the dot,
	 * and a name without a dot uses SHIPMENTSPECIFIC. Each data map in that group yields one
	 * printed line, plus continuation lines for text that is too wide. Any exception is logged and
	 * whatever was accumulated so far is still printed.
	 */
	public static String getCpclLayout(
			Map<Shipment.ValueGroup, List<Map<String, String>>> labelData,
			Layout layoutType, String customerCode, String serviceTypeCode,
			String vehicleTypeCode) {
		// All output for the label goes into this single Cpcl object, which print() renders at the
		// end even after an exception.
		Cpcl cpcl = new Cpcl(7, 0, 0, 200, 200, 1500, 1);
		
		try {
			ArrayList<NodeList> DesignNodeList = getDesign(layoutType, customerCode,
					serviceTypeCode, vehicleTypeCode);
			Iterator<NodeList> DesignRowIterator = DesignNodeList.iterator();
			while (DesignRowIterator.hasNext()) {
				NodeList RowList = DesignRowIterator.next();
				// Rows without items are skipped because item(0) below needs at least one element.
				if (RowList.getLength() == 0){
					continue;
				}
				String itemname = ((Element) RowList.item(0)).getAttribute("itemname");
				Util.logDebug(itemname);
				// Splits on a literal dot, so "PACKAGE.STATUS" gives two parts while a name
				// without a dot gives one and falls through to SHIPMENTSPECIFIC.
				String[] splitValues = itemname == null ? null : itemname.split("\\.");
				List<Map<String, String>> GroupMap = null;
				if (splitValues != null && splitValues.length > 1){
					try {
						// valueOf throws IllegalArgumentException for an unknown prefix, which
						// skips only this row instead of failing the whole label.
						GroupMap = labelData.get(Shipment.ValueGroup.valueOf(splitValues[0]));
					} catch (IllegalArgumentException e) {
						Util.logDebug(e);
						continue;
					}
				}else{
					GroupMap = labelData.get(Shipment.ValueGroup.SHIPMENTSPECIFIC);
				}
				// A group with no entry in labelData prints nothing for this row.
				if (GroupMap == null){
					continue;
				}
				
				// Set when the previous pass over the same data map left text that did not fit;
				// the next pass then prints that leftover text instead of reading the items again.
				boolean extraRow = false;
				
				// Holds one entry per column: the text cut off at the width limit, or "" for a
				// column that fit, so continuation lines keep every column in its place.
				ArrayList<Pair<Pair<Integer, Integer>, String>> overflow = new ArrayList<Pair<Pair<Integer, Integer>, String>>();
				
				// the data row index only advances once all overflowing text has been printed
				for (int c=0; c<GroupMap.size(); ){
					Map<String, String> dataMap = GroupMap.get(c);
					ArrayList<Pair<Pair<Integer, Integer>, String>> cpclRow = new ArrayList<Pair<Pair<Integer, Integer>, String>>();
					
					// These defaults are overwritten by each item's font attributes, so the last
					// item's values are the ones used for overflow entries below.
					int font = 7;
					int fontSize = 0;
					boolean hasText = false;
					boolean overflowed = false;
					// Keeps the last item's align attribute; it is read only when a row has a
					// single column.
					String alignBase = null;
					
					if (extraRow){
						// print the text that did not fit on the previous row
						cpclRow.addAll(overflow);
						hasText = true;
					} else {
						for (int rowIndex=0; rowIndex<RowList.getLength(); rowIndex++){
							Element rowItemElement =  (Element) RowList.item(rowIndex);
							itemname = rowItemElement.getAttribute("itemname");
							
							// LINE items are drawn at once through cpcl.line and add no column. A
							// missing or non-numeric attribute makes Integer.valueOf throw, and
							// the value falls back to 1 column, thickness 1 or 100 percent.
							if (itemname.equals("LINE")){
								int columns;
								int lineThickness;
								int widthPercent;
								try {
									columns = Integer.valueOf(rowItemElement.getAttribute("columns"));
								} catch (Exception e) {
									Util.logDebug(e);
									columns = 1;
								}
								try {
									lineThickness = Integer.valueOf(rowItemElement.getAttribute("thickness"));
								} catch (Exception e) {
									Util.logDebug(e);
									lineThickness = 1;
								}
								try {
									widthPercent = Integer.valueOf(rowItemElement.getAttribute("widthPercent"));
								} catch (Exception e) {
									Util.logDebug(e);
									widthPercent = 100;
								}
								cpcl.line(lineThickness, columns, widthPercent);
								continue;
							}
							
							// IMAGE items pass the raw width, height and data attributes to
							// cpcl.image; a failure there is logged and the row goes on with its
							// next item.
							if (itemname.equals("IMAGE")){
								String height = "";
								String width = "";
								String dataString = null;
								try {
									width = rowItemElement.getAttribute("width");
									height = rowItemElement.getAttribute("height");
									dataString = rowItemElement.getAttribute("data");
								} catch (Exception e) {
									Util.logDebug(e);
								}
								if (dataString != null){
									try {
										cpcl.image(width, height, dataString);
									} catch (Exception e) {
										Util.logError(e);
									}
								}
								continue;
							}
							
							String innerTextValue;
							// Prints the current local time with the pattern year-month-day and
							// 24-hour hour:minute:second.
							if (itemname.equals("DATETIMENOW")){
								SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
								innerTextValue = dateFormat2.format(new Date());
							}else{
								innerTextValue = parseContent(itemname, dataMap);
							}
							
							// Missing content becomes "", and line breaks are stripped so each
							// column stays on one printer line.
							if (innerTextValue == null) {
								innerTextValue = "";
							} else {
								innerTextValue = innerTextValue.replace("\r", "").replace("\n", "");
							}
							
							alignBase = rowItemElement.getAttribute("align");
							
							String multiLine = rowItemElement.getAttribute("multiline");
							
							String fontSizeSetting = rowItemElement.getAttribute("fontSize");
							
							String fontName = rowItemElement.getAttribute("font");
							// A non-numeric font or fontSize is ignored, keeping the value set
							// before.
							if (!fontName.equals("")) {
								try {
									font = Integer.parseInt(fontName);
								} catch (Exception e) {
								}
							}
							
							if (!fontSizeSetting.equals("")){
								try {
									fontSize = Integer.parseInt(fontSizeSetting);
								} catch (Exception e) {
								}
							}
							
							if (itemname.equals("EXTERNALMESSAGE")
									|| itemname.equals("MESSAGE")
									|| itemname.equals("MESSAGEEXTRA")
									|| itemname.equals("SENDERINSTRUCTION")
									|| itemname.equals("DRIVERMESSAGE")
									|| itemname.equals("DRIVERMESSAGEFROM")
									|| itemname.equals("DRIVERMESSAGETO")
									|| itemname.equals("ADDRESSINFOFROM")
									|| itemname.equals("ADDRESSINFOTO")
									|| itemname.equals("DELIVERYDRIVERMESSAGEFROM")
									|| itemname.equals("DELIVERYDRIVERMESSAGETO")
									|| itemname.equals("DELIVERYADDRESSINFOFROM")
									|| itemname.equals("DELIVERYADDRESSINFOTO")
									|| itemname.contains("REFERENCE")
									|| itemname.contains("ADDRESS")
									|| itemname.contains("COMPANY")
									|| itemname.startsWith("PHONE")) {
							}else {
								
							}
							
							if (!multiLine.equals("")){
								Boolean.parseBoolean(multiLine);
							}
							
							// A row counts as having text if any column is non-empty; a row whose
							// columns are all empty prints nothing and just moves to the next data
							// map.
							hasText |= innerTextValue.length() > 0;
							cpclRow.add(new Pair<Pair<Integer,Integer>, String>(new Pair<Integer, Integer>(font, fontSize), innerTextValue));
						}
					}
					// Three cases: no text moves on; one column is printed as a single text line;
					// several columns go through width fitting and may overflow.
					if (!hasText) {
						c++;
					} else if (cpclRow.size() <= 1) {
						if (cpclRow.size() > 0) {
							c++;
							// print single column
							if (alignBase != null && !alignBase.equals("")) {
								Pair<Pair<Integer, Integer>, String> text = cpclRow.get(0);
								cpcl.appendText(text.first.first, text.first.second, text.second,
										alignBase);
							} else {
								Pair<Pair<Integer, Integer>, String> text = cpclRow.get(0);
								cpcl.appendText(text.first.first, text.first.second, 30, 40, text.second);
							}
						}
					} else {
						// getColumnWidth yields the width available to one column for this column
						// count, and the measureChar sums below are compared against it.
						int widthPercent = 30;
						int spacing = 20;
						int availableCharacters = cpcl.getColumnWidth(widthPercent, spacing, cpclRow.size());
						// Clearing is possible even in a continuation pass because cpclRow already
						// holds its own references to the overflow entries.
						overflow.clear(); 
						
						for (int w=0; w<cpclRow.size(); w++) {
							int measuredWidth = 0; 
							boolean MaxReached = false;
							
							String columnText = cpclRow.get(w).second;
							// Adds character widths until the limit is passed. Example: with a
							// limit of 10 and characters measuring 3 each, the fourth character
							// brings the sum to 12, so cut is 3; the first three characters stay
							// in the column and the trimmed rest goes to overflow.
							for (int cut = 0; cut<columnText.length(); cut++){
								measuredWidth += cpcl.measureChar(columnText.charAt(cut));
								if (measuredWidth > availableCharacters) {
									overflow.add(new Pair<Pair<Integer,Integer>,String>(new Pair<Integer,Integer>(font, fontSize),columnText.substring(cut).trim()));
									cpclRow.set(w, new Pair<Pair<Integer,Integer>,String>(new Pair<Integer,Integer>(font, fontSize), columnText.substring(0, cut)));
									MaxReached = true;
									overflowed = true;
									break;
								}
							}
							if (!MaxReached) {
								overflow.add(new Pair<Pair<Integer, Integer>, String>(new Pair<Integer, Integer>(font, fontSize),""));
							}
						}
						// detected columns and concatenate the text
						cpcl.concat(7, 0, 30, 0, 20, cpclRow);
						// The data row index advances only when nothing overflowed; otherwise the
						// next pass prints the overflow, which can itself be cut again until
						// everything fits.
						if (!overflowed) {
							c++;
						}
						cpclRow.clear();
					}
					extraRow = overflowed;
				}
			}
		} catch (Exception e){
			Util.logError(e);
		}
		
		return cpcl.print();
	}
	
	
	/**
	 * Accepts "#" plus six more characters (the length is checked, the hex digits are not) or one
	 * of the listed color names in any case; everything else, including "#AARRGGBB", is false.
	 * Callers still wrap Color.parseColor in try because of the unchecked digits.
	 */
	public static boolean isDefinedColor(String value){
		if (TextUtils.isEmpty(value)){
			return false;
		}else if (value.startsWith("#") && value.length() == 7){
			return true;
		}else if (value.equalsIgnoreCase("BLACK")){
			return true;
		}else if (value.equalsIgnoreCase("BLUE")){
			return true;
		}else if (value.equalsIgnoreCase("CYAN")){
			return true;
		}else if (value.equalsIgnoreCase("DKGRAY")){
			return true;
		}else if (value.equalsIgnoreCase("GRAY")){
			return true;
		}else if (value.equalsIgnoreCase("GREEN")){
			return true;
		}else if (value.equalsIgnoreCase("LTGRAY")){
			return true;
		}else if (value.equalsIgnoreCase("MAGENTA")){
			return true;
		}else if (value.equalsIgnoreCase("RED")){
			return true;
		}else if (value.equalsIgnoreCase("TRANSPARENT")){
			return true;
		}else if (value.equalsIgnoreCase("WHITE")){
			return true;
		}else if (value.equalsIgnoreCase("YELLOW")){
			return true;
		}else return false;
	}
	
	/**
	 * Builds a vertical LinearLayout holding one TableLayout, with a nested TableLayout for each
	 * design row and a TableRow for each data map in that row's group. Groups are chosen from the
	 * first itemname exactly as in getCpclLayout. Any exception is logged and the views built up
	 * to that point are returned.
	 */
	public static LinearLayout getLayout(Activity activity,
			Map<Shipment.ValueGroup, List<Map<String, String>>> labelData,
			XmlParser.Layout layoutType, String customerCode,
			String serviceTypeCode, String vehicleTypeCode, Shipment shipment, DataContainer dc) {

		String fontName;
		String fontColorString;
		String bgColorString;
		
		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.TRANSPARENT);

		TableLayout table = new TableLayout(activity);
		table.setBackgroundColor(Color.TRANSPARENT);
		ll.addView(table, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		TableLayout.LayoutParams tablelayoutparam = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT);
		try {
			
				ArrayList<NodeList> DesignNodeList = getDesign(layoutType,
						customerCode, serviceTypeCode, vehicleTypeCode);
				Iterator<NodeList> DesignRowIterator = DesignNodeList
						.iterator();
				while (DesignRowIterator.hasNext()) {
					NodeList RowList = DesignRowIterator.next();
					if (RowList.getLength() == 0){
						continue;
					}
					// Giving each design row its own TableLayout keeps column stretching per row,
					// which the Scan status branch turns off for its row alone.
					TableLayout tl = new TableLayout(activity);
					tl.setStretchAllColumns(true);
					table.addView(tl, tablelayoutparam);
					
					
					String itemname = ((Element) RowList.item(0))
							.getAttribute("itemname");
					Util.logDebug(itemname);
					String[] splitValues = itemname == null ? null : itemname.split("\\.");
					List<Map<String, String>> GroupMap = null;
					if (splitValues != null && splitValues.length > 1){
						try{
							GroupMap = labelData.get(Shipment.ValueGroup.valueOf(splitValues[0]));
						}catch (IllegalArgumentException e) {
							Util.logDebug(e);
							continue;
						}
					}else{
						GroupMap = labelData.get(Shipment.ValueGroup.SHIPMENTSPECIFIC);
					}
					
					
					
					if (GroupMap != null) {
						// One TableRow per data map; it is added only if at least one cell or
						// image was placed in it.
						for (Map<String, String> dataMap : GroupMap) {
							TableRow tr = new TableRow(activity);
							
							for (int rowIndex=0; rowIndex<RowList.getLength(); rowIndex++){
								boolean show = true;
								Element rowItemElement =  (Element) RowList.item(rowIndex);
								
								itemname = rowItemElement.getAttribute("itemname");
								String innerTextValue = parseContent(itemname,
										dataMap);
								String width = rowItemElement.getAttribute("width");
								String height = rowItemElement.getAttribute("height");
								fontName = rowItemElement.getAttribute("font");
								String fontSize = rowItemElement.getAttribute("size");
								String decodeValuesByEOL = rowItemElement.getAttribute("multiline");
								String makePhoneClickable = rowItemElement.getAttribute("phone");
								fontColorString = rowItemElement.getAttribute("color");
								// A zero color means not set; "TRANSPARENT" parses to 0, so it
								// also leads to black text below.
								int fontColor = 0;
								Integer backGroundColor = 0;
								boolean isSet = isDefinedColor(fontColorString);
								if (isSet){
									try{
										fontColor = Color.parseColor(fontColorString);
									}catch (Exception e) {
										
									}
								}
								
								bgColorString = rowItemElement.getAttribute("bgcolor");
								isSet = isDefinedColor(bgColorString);
								if (isSet){
									try{
										backGroundColor = Color.parseColor(bgColorString);
									}catch (Exception e) {
										
									}
								}
								
								String onlyIfThisConditionIsTrue = rowItemElement.getAttribute("condition");
								String makeCalculation = rowItemElement.getAttribute("calculate");
								
								// calculate="true" replaces the text with the result of
								// calculateContent, which evaluates the itemname as arithmetic.
								if (!TextUtils.isEmpty(makeCalculation)){
									if (Boolean.valueOf(makeCalculation) != null &&
											Boolean.valueOf(makeCalculation)){
										innerTextValue = calculateContent(itemname, dataMap);
									}
								}
								// The condition attribute applies only to Expanded, Summary and
								// PodRows layouts with a shipment; when it fails, the cell is
								// built but not added. Its format is "column;method;reference".
								if (shipment != null){
									if ((layoutType.equals(Layout.Expanded) || (layoutType.equals(Layout.Summary) || layoutType.equals(Layout.PodRows)))  
										&& !TextUtils.isEmpty(onlyIfThisConditionIsTrue)){
										
										show = isConditionFulFilled(shipment, onlyIfThisConditionIsTrue);
									}
								}
								boolean logo = itemname.equals("CUSTOMERLOGOTYPE");
								
								boolean enableMultiline = true;
								boolean makePhone = false;
								boolean isEmail = false;
								boolean isAddressFrom = false;
								boolean isAddressTo = false;
								
								// links and wrapping are only used in the detailed layouts
								if (layoutType.equals(Layout.Expanded)||layoutType.equals(Layout.Scan)||layoutType.equals(Layout.ScanDetail)) {
									// Message, address, company, reference and phone fields get
									// phone linking and, unless attributes below say otherwise, no
									// single-line truncation.
									boolean autolink = itemname.equals("EXTERNALMESSAGE")
											|| itemname.equals("MESSAGE")
											|| itemname.equals("MESSAGEEXTRA")
											|| itemname.equals("SENDERINSTRUCTION")
											|| itemname.equals("DRIVERMESSAGE")
											|| itemname.equals("DRIVERMESSAGEFROM")
											|| itemname.equals("DRIVERMESSAGETO")
											|| itemname.equals("ADDRESSINFOFROM")
											|| itemname.equals("ADDRESSINFOTO")
											|| itemname.equals("DELIVERYDRIVERMESSAGEFROM")
											|| itemname.equals("DELIVERYDRIVERMESSAGETO")
											|| itemname.equals("DELIVERYADDRESSINFOFROM")
											|| itemname.equals("DELIVERYADDRESSINFOTO")
											|| itemname.contains("REFERENCE")
											|| itemname.contains("ADDRESS")
											|| itemname.contains("COMPANY")
											|| itemname.contains("PHONE");
									makePhone = autolink;
									enableMultiline = !autolink;
									
									isEmail = itemname.equals("EMAILFROM")
											|| itemname.equals("EMAILTO")
											|| itemname.equals("DELIVERYEMAILFROM")
											|| itemname.equals("DELIVERYEMAILTO")
											;
									isAddressFrom = itemname.equals("ADDRESSFROM");
									isAddressTo = itemname.equals("ADDRESSTO");
									if (itemname.contains("DELIVERYOPTIONNAMES")) {
										enableMultiline = false;
									}

									// An explicit multiline attribute overrides the name rules:
									// "true" turns truncation off, any other non-empty value turns
									// it on.
									if (!decodeValuesByEOL.equals("")) {
										enableMultiline = !Boolean
												.parseBoolean(decodeValuesByEOL);
									}
									
									// An explicit phone attribute overrides the name-based phone
									// linking.
									if (!makePhoneClickable.equals("")) {
										makePhone = Boolean.parseBoolean(makePhoneClickable);
									}
								}
								
								// Empty content produces no view at all, which also skips the logo
								// branch, since the logo's content is its image id.
								if (innerTextValue.length() > 0) {
									TextView tv = new TextView(activity);

									innerTextValue = innerTextValue
											.replace("\r", "");

									// With OneScanRow set in a Scan layout, a PACKAGE.STATUS cell
									// colors the whole row by whether its text contains the
									// found_one or found_misplaced string, with a third color for
									// anything else, and turns off column stretching for that row.
									if (layoutType.equals(Layout.Scan)) {
										if (Setting
												.getBoolean(
														Setting.Permission.OneScanRow,
														dc.getSettings(), false)) {
											if (itemname.contains("PACKAGE.STATUS")) {
												Context context = Util.getApplicationContext();
												if (innerTextValue.contains(context.getString(R.string.found_one))) {
													tr.setBackgroundColor(Color.argb(0xc0, 0x00, 0x9e, 0x73));
												}else if (innerTextValue.contains(context.getString(R.string.found_misplaced))){
													tr.setBackgroundColor(Color.argb(0xc0, 0xf0, 0xe4, 0x42));
												}else{
													tr.setBackgroundColor(Color.argb(0xc0, 0x9b, 0xdd, 0xff));
												}
												tl.setStretchAllColumns(false);
											} 
										}
									}

									if (layoutType.equals(Layout.Expanded)) {
										tv.setTextIsSelectable(true);
									}
									
									if (fontColor != 0){
										tv.setTextColor(Color.parseColor(fontColorString));
									}else{
										tv.setTextColor(Color.BLACK);
									}
									
									if (backGroundColor != 0){
										tr.setBackgroundColor(Color.parseColor(bgColorString));
									}
									
									// Without a size attribute the text is 20 when the font name
									// starts with LARGE and 14 otherwise; a non-numeric size
									// throws and ends the whole build through the outer catch.
									if (fontSize.equals("")) {
										tv.setTextSize(fontName.startsWith("LARGE") ? 20
												: 14);
									} else {
										tv.setTextSize(Integer.parseInt(fontSize));
									}

									// The two font rules combine, so "LARGEBOLD" gives size 20 in
									// bold.
									if (fontName.endsWith("BOLD")) {
										tv.setTypeface(null, Typeface.BOLD);
									}

									// A width attribute is a weight on a zero base width, so
									// columns share the row by ratio; widths 1 and 2 take one
									// third and two thirds.
									if (!width.equals("")) {
										int unitWidth =Integer.parseInt(width);
										tv.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, unitWidth));
									}else{
										tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
									}

									tv.setText(innerTextValue);
									
									if (enableMultiline){
										tv.setSingleLine(enableMultiline);
										tv.setEllipsize(TextUtils.TruncateAt.END);
									}
										
									
									// Address cells become map links: the whole text is styled as
									// a link, and a tap opens a geo: query with either
									// "latitude,longitude(label)" or the address string.
									if (isAddressFrom || isAddressTo){
										String targetString = "";
										SpannableString mapLink = new SpannableString(tv.getText());
										if (isAddressFrom){
											
											String Latitude =parseContent("ADDRESSFROMLATITUDE",dataMap);
											String Longitude = parseContent("ADDRESSFROMLONGITUDE",dataMap);
											// Only the exact text "0" counts as a missing
											// coordinate; in that case the address string is
											// queried instead.
											if (Latitude.equals("0")||Longitude.equals("0")){
												targetString = parseContent("ADDRESSFROMSTRING",dataMap);
											}else{
												targetString = Latitude + "," + Longitude + "(" + tv.getText() + ")";
											}
											
										}else if (isAddressTo) {
											String Latitude =parseContent("ADDRESSTOLATITUDE",dataMap);
											String Longitude = parseContent("ADDRESSTOLONGITUDE",dataMap);
											if (Latitude.equals("0")||Longitude.equals("0")){
												targetString = parseContent("ADDRESSTOSTRING",dataMap);
											}else{
												targetString = Latitude + "," + Longitude + "(" + tv.getText() + ")";
											}
										}
										
										// The empty URLSpan only gives the text link styling; the
										// touch listener below does the navigation.
										mapLink.setSpan(new URLSpan(""), 0, mapLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										tv.setText(mapLink, TextView.BufferType.SPANNABLE);
										
										final String targetStringCopy = targetString;
										tv.setOnTouchListener(new View.OnTouchListener() {
											
											@Override
											public boolean onTouch(View v, MotionEvent event) {
												// Only ACTION_UP starts the map intent, and
												// returning true consumes every touch event.
												// FLAG_ACTIVITY_NEW_TASK is set because the activity
												// is started from the application context.
												if (event.getAction() == MotionEvent.ACTION_UP){
													Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
													Uri.parse("geo:0,0?q="+targetStringCopy));
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													Util.getApplicationContext().startActivity(intent);
			
												}
												return true;
											}
										});
									
										
									}else{

										if (makePhone){
											Linkify.addLinks(tv, Linkify.PHONE_NUMBERS);
										} else if (isEmail){
											Linkify.addLinks(tv, Linkify.EMAIL_ADDRESSES);
										} else if (logo){
											ImageView imageView = new ImageView(activity);
											Bitmap image = null;
											int customerLogoTypeId = 0; 
											try{
												// A missing or non-numeric id leaves 0, so no image
												// is looked up.
												customerLogoTypeId = Integer.parseInt(parseContent("CUSTOMERLOGOTYPE",dataMap));
											}catch (Exception e) { }
											if (customerLogoTypeId > 0){
												image = dc.getCustomerImageWithId(customerLogoTypeId).getIMG_Bitmap();
											}
											if (image != null){
												imageView.setImageBitmap(image);
												// height takes precedence over width, and either
												// gives a square of value by value; with neither the
												// image wraps its content.
												if (!height.equals("")){
													int value = Integer.parseInt(height);
													imageView.setLayoutParams(new TableRow.LayoutParams(value, value));
												}else if (!width.equals("")){
													int value = Integer.parseInt(width);
													imageView.setLayoutParams(new TableRow.LayoutParams(value, value));
												}else{
													imageView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
												}
												tr.addView(imageView);
											}
										}
									}
									
									// A logo cell adds only its ImageView; other cells add the
									// TextView only when their condition held.
									if (show && !logo){
										tr.addView(tv);
									}
									
								}
							}
							if (tr.getChildCount() > 0) {
								
								tl.addView(tr, tablelayoutparam);
							}
						}
					}
				}
			
		} catch (Exception e) {
			Util.logError(e);
		}
		return ll;
	}

	/**
	 * Splits "column;method;reference", defaulting method to "gt" and reference to "0", so
	 * "WEIGHT" alone becomes ("WEIGHT", "gt", "0"). Any exception leaves the cell visible by
	 * returning true.
	 */
	private static boolean isConditionFulFilled(Shipment shipment, String condition) {
		try{
			String[] split = condition.split(";");
			String column = split[0];
			String method = "gt";
			String reference  = "0";
			if (split.length > 1){
				method = split[1];
			}
			if (split.length > 2){
				reference = split[2];
			}
			
			return shipment.isConditionFulFilled(column, method, reference);
		}catch (Exception e) {
			
		}
		return true;
	}
	
	/**
	 * Parses the layout string (converted with the platform default charset) and the default
	 * stream, returning false on any failure. mDesigns is cleared before parsing, so after a
	 * failure the list is empty while doc and docDefault may still hold the documents from an
	 * earlier call.
	 */
	public static boolean init(String layoutXml, InputStream defaultFile) {
		try { 
			
			InputStream TextInputStream = new ByteArrayInputStream(layoutXml.getBytes());
			final DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			final DocumentBuilder builder = factory.newDocumentBuilder();
			// never resolve external entities
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			mDesigns.clear();
			doc = builder.parse(new InputSource(TextInputStream));
			doc.getDocumentElement().normalize();
			
			docDefault = builder.parse(defaultFile);
			docDefault.getDocumentElement().normalize();
			
			return true;
		} catch (ParserConfigurationException e) {
			Util.logError(e);
		} catch (SAXException e) {
			Util.logError(e);
		} catch (IOException e) {
			Util.logError(e);
		} catch (Exception e) {
			Util.logError(e);
		}
		return false;
	}
	
	/**
	 * For every design element inside every designs element, reads its name, default flag and code
	 * lists, then stores one item NodeList per row element found in its first section named after
	 * the layout type. getElementsByTagName searches all descendants, so nested elements of these
	 * names are included too.
	 */
	public static void parseLayout(Layout layoutType){
		if (doc != null) {  
			NodeList DesignsList = doc.getElementsByTagName("designs");
			for (int i = 0; i < DesignsList.getLength(); i++) {
				Element element = (Element) DesignsList.item(i);
				NodeList DesignList = element.getElementsByTagName("design");
				NodeList DesignListDefault = docDefault.getElementsByTagName("design");
				for (int j = 0; j < DesignList.getLength(); j++) {
					String designName = getStringAttributeNodeValue(DesignList.item(j),"designname");
					boolean isDefaultDesign = getBooleanAttributeNodeValue(DesignList.item(j),"default");
					String allowedCustomerCodes = getStringAttributeNodeValue(DesignList.item(j),"customerCodes");
					String allowedServiceTypeCodes = getStringAttributeNodeValue(DesignList.item(j),"serviceTypeCodes");
					String allowedVehicleTypeCodes = getStringAttributeNodeValue(DesignList.item(j),"vehicleTypeCodes");
					LayoutDesign mDesign = new LayoutDesign(designName, isDefaultDesign, layoutType);
					mDesign.setCustomerCodes(allowedCustomerCodes);
					mDesign.setServiceTypeCodes(allowedServiceTypeCodes);
					mDesign.setVehicleTypeCodes(allowedVehicleTypeCodes);
					Element element2 = (Element) DesignList.item(j);
					NodeList LayoutList = element2.getElementsByTagName(layoutType.toString());
					// A design without this section borrows it from the first design of the
					// default document.
					if (LayoutList.getLength() == 0 && DesignListDefault.getLength() > 0){
						Element element3 = (Element) DesignListDefault.item(0);
						LayoutList = element3.getElementsByTagName(layoutType.toString());
					}
					
					// A design found in neither document is still stored with no rows, so it can
					// be chosen and render nothing.
					if (LayoutList.getLength()>0){
						Element element4 = (Element) LayoutList.item(0);
						NodeList RowList = element4.getElementsByTagName("row");
						for (int k = 0; k < RowList.getLength(); k++) {
							Element RowElement = (Element) RowList.item(k);
							NodeList ColList = RowElement.getElementsByTagName("item");
							mDesign.mNodeList.add(ColList);
						}
					}
					addDesign(mDesign);
				}
			}
		}
	}
	
	/**
	 * Returns "" when the node has no attributes or lacks the attribute; the resulting
	 * NullPointerException is caught here.
	 */
	private static String getStringAttributeNodeValue(Node n, String attributeName)
	{
		try {
			return n.getAttributes().getNamedItem(attributeName).getNodeValue();
		}catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Only "true", in any case, gives true; a missing attribute reads as "" and gives false.
	 */
	private static boolean getBooleanAttributeNodeValue(Node n, String attributeName)
	{
		String value = getStringAttributeNodeValue(n,attributeName);
		try {
			return Boolean.parseBoolean(value);
		}catch (Exception e) {
			return false;
		}
	}
	
	
	private static String getValue(String value){
		return value == null ? "" : value;
	}
	
	/**
	 * One design's matching rules and item rows for a single layout type.
	 */
	private static class LayoutDesign {
		public String mDesignName;
		public boolean mDefaultDesign;
		public Layout mLayoutType;
		private ArrayList<String> mCustomerCodes;
		private ArrayList<String> mServiceTypeCodes;
		private ArrayList<String> mVehicleTypeCodes;
		private ArrayList<NodeList> mNodeList;
		
		public LayoutDesign(String designName, boolean defaultDesign, Layout layoutType) {
			mDesignName = designName;
			mDefaultDesign = defaultDesign;
			mLayoutType = layoutType;
			mNodeList = new ArrayList<NodeList>();
		}

		public void setVehicleTypeCodes(String allowedVehicleTypeCodes) {
			mVehicleTypeCodes = SplitAndTrimStringToArrayList(allowedVehicleTypeCodes);
		}

		public void setServiceTypeCodes(String allowedServiceTypeCodes) {
			mServiceTypeCodes = SplitAndTrimStringToArrayList(allowedServiceTypeCodes);
		}
		
		public void setCustomerCodes(String allowedCustomerCodes) {
			mCustomerCodes = SplitAndTrimStringToArrayList(allowedCustomerCodes);
		}


		/**
		 * Splits on commas and drops blank entries, so "A, ,B" gives [A, B] and "" gives an empty
		 * list, which CheckMatch reads as no restriction.
		 */
		private ArrayList<String> SplitAndTrimStringToArrayList(String inputString){
			ArrayList<String> result = new ArrayList<String>();
			String Values[] = inputString.split(",");
			for (String value : Values) {
				value = value.trim();
				if (value.length() > 0) {
					result.add(value);
				}
			}
			return result;
		}
		
		
		/**
		 * Returns NoMatch for another layout type and MatchDefault for a default design without
		 * looking at codes. Otherwise every non-empty code list must contain its code, else
		 * NoMatchCorrectType, and the count of lists checked sets the level. Example:
		 * customerCodes "A" and vehicleTypeCodes "V1,V2" with customer "A" and vehicle "V2" count
		 * 2, giving MatchTwoOfTwo.
		 */
		public MatchLevel CheckMatch(Layout layoutType, String customerCode, String serviceTypeCode, String vehicleTypeCode) {
			MatchLevel result = XmlParser.MatchLevel.NoMatch;
			if (layoutType != mLayoutType) {
				return result;
			} else if (mDefaultDesign) {
				return XmlParser.MatchLevel.MatchDefault; 
				//check for existing rules in given Tag
			} else {
				int matches = 0;

				if (mCustomerCodes.size() > 0){
					if ( mCustomerCodes.contains(customerCode)){
						matches++;
					}else{
						return XmlParser.MatchLevel.NoMatchCorrectType;
					}
				}
				if (mServiceTypeCodes.size() > 0){
					if ( mServiceTypeCodes.contains(serviceTypeCode)){
						matches++;
					}else{
						return XmlParser.MatchLevel.NoMatchCorrectType;
					}
				}
				if (mVehicleTypeCodes.size() > 0){
					if ( mVehicleTypeCodes.contains(vehicleTypeCode)){
						matches++;
					}else{
						return XmlParser.MatchLevel.NoMatchCorrectType;
					}
				}

				switch (matches) {
				case 0:
					result = XmlParser.MatchLevel.MatchNoArguments;
					break;
				case 1:
					result = XmlParser.MatchLevel.MatchOneOfOne;
					break;
				case 2:
					result = XmlParser.MatchLevel.MatchTwoOfTwo;
					break;
				case 3:
					result = XmlParser.MatchLevel.MatchThreeOfThree;
					break;
				default:
					break;
				}
			}

			return result;
		}
	}
	
	public static String parseContent(
			String forString, Map<String, String> forDataMap) {
		StringBuffer result = new StringBuffer();
		String[] params = forString.split(",");
		
		for (String Category : params) {
			Category = new String(Category);
			if (!Category.startsWith("'") || !Category.endsWith("'")) {
				String upperCaseCategory = Category.toUpperCase(Locale.getDefault());
				String val = forDataMap.get(upperCaseCategory);
				result.append(getValue(val));
			}else if (Category.startsWith("'") && Category.endsWith("'")) {
				String InnerFormatString = Category.substring(1, Category.length() - 1);
				if (InnerFormatString.startsWith("\u0024") && InnerFormatString.endsWith(";")) {
					String ResourceName = InnerFormatString.substring(1, InnerFormatString.length()-1);
					result.append(getStringFromResourcesByName(ResourceName));
				}else{
					result.append(Category.substring(1, Category.length() - 1));
				}
			}
		}
		return result.toString();
	}	
	
	/**
	 * getIdentifier returns 0 for an unknown name, getString then throws, and the exception is
	 * logged and "" returned.
	 */
	static String getStringFromResourcesByName(String ResourceName) {
		try{
			Context context = Util.getApplicationContext();
			String packageName = context.getPackageName();
			Resources r = context.getResources();
			int id =  r.getIdentifier(ResourceName, "string", packageName);
			return context.getString(id);
		}catch (Exception e) {
			Util.logDebug(e);
		}
		return "";
	}

	/**
	 * Same comma and quote rules as parseContent, but each unquoted part is uppercased and
	 * evaluated as arithmetic by calculateContents, then formatted with Util.getDecimalString.
	 */
	private static String calculateContent(String statement, Map<String, String> forDataMap)
	{
		StringBuffer result = new StringBuffer();
		String[] params = statement.split(",");
		for (String Category : params) {
			Category = new String(Category);
			if ((!Category.startsWith("'")) || (!Category.endsWith("'"))){
				String upperCaseCategory = Category.toUpperCase(Locale.getDefault());
				result.append(Util.getDecimalString(calculateContents(upperCaseCategory, forDataMap)));
			}else if (Category.startsWith("'") && Category.endsWith("'")) {
				result.append(Category.substring(1, Category.length() - 1));
			}
		}
		return result.toString();
	}
	
	private static enum ArithMethods {
		Addition("+"),
		Subtraction("-"),
		Multiplication("*"),
		Division("/"),
		Percent("%");

		String name;


		private ArithMethods(String stringname) {
			name = stringname;
		}


		@Override
		public String toString() {
			return name;
		}

	}

	/**
	 * A number plus the operator that follows it in the expression; the last link's method stays
	 * null unless the text ends with an operator.
	 */
	private static class CalcLink {
		public BigDecimal Value;
		public ArithMethods method;
	}
	
	/**
	 * A plain number is returned at once. Otherwise each pass merges the leftmost pair whose left
	 * operator is *, / or %, and only when none is left the leftmost + or -. Since every link but
	 * the last carries an operator, each pass removes one link. Example: "2+3*4" becomes [2 +][3
	 * *][4], then [2 +][12], then 14. Returns null when the chain is empty.
	 */
	public static BigDecimal calculateContents(String statement, Map<String, String> forDataMap) {
		try{
			return new BigDecimal(statement);
		}catch (Exception e) {}
		ArrayList<CalcLink> calcChain = GetCalcChain(statement, forDataMap);
		if (calcChain == null || calcChain.size() == 0){
			return null;
		}
		while (calcChain.size() > 1) {
			boolean multiDivisionFound = false;
			CalcLink LeftCalcLink = null;
			CalcLink RightCalcLink = null;
			
			// first apply multiplication, division and percent
			for (int i = 0 ; i <= calcChain.size() - 2; i++) {
				LeftCalcLink = calcChain.get(i);
				RightCalcLink = calcChain.get(i + 1);
				if (LeftCalcLink.method == ArithMethods.Multiplication) {
					LeftCalcLink.Value = LeftCalcLink.Value.multiply(RightCalcLink.Value);
					// The merged link takes over the right link's operator so the chain stays
					// connected to what follows.
					LeftCalcLink.method = RightCalcLink.method;
					calcChain.remove(i + 1);
					multiDivisionFound = true;
					break;
				} else if (LeftCalcLink.method == ArithMethods.Division) {
					// Division by zero yields 0 instead of an ArithmeticException; DECIMAL128
					// rounds results such as 1/3 that have no finite decimal expansion.
					if (RightCalcLink.Value.compareTo(new BigDecimal(0)) == 0){
						LeftCalcLink.Value = new BigDecimal(0);
					}else{
						LeftCalcLink.Value = LeftCalcLink.Value.divide(RightCalcLink.Value, MathContext.DECIMAL128);
					}
					LeftCalcLink.method = RightCalcLink.method;
					calcChain.remove(i + 1);
					multiDivisionFound = true;
					break;
				}else if (LeftCalcLink.method == ArithMethods.Percent) {
					// Percent is left times right over 100, so "200%15" gives 30; dividing by 100
					// always terminates, so no MathContext is needed.
					LeftCalcLink.Value = LeftCalcLink.Value.multiply(RightCalcLink.Value).divide(new BigDecimal(100));
					LeftCalcLink.method = RightCalcLink.method;
					calcChain.remove(i + 1);
					multiDivisionFound = true;
					break;
				}
			}
			
			if (!multiDivisionFound) {
				// then apply addition and subtraction
				for (int i = 0 ; i <= calcChain.size() - 2; i++) {
					LeftCalcLink = calcChain.get(i);
					RightCalcLink = calcChain.get(i + 1);
					if (LeftCalcLink.method == ArithMethods.Addition) {
						LeftCalcLink.Value = LeftCalcLink.Value.add(RightCalcLink.Value);
						LeftCalcLink.method = RightCalcLink.method;
						calcChain.remove(i + 1);
						break;
					} else if (LeftCalcLink.method == ArithMethods.Subtraction) {
						LeftCalcLink.Value = LeftCalcLink.Value.subtract(RightCalcLink.Value);
						LeftCalcLink.method = RightCalcLink.method;
						calcChain.remove(i + 1);
						break;
					}
				}
			}
		}
		return calcChain.get(0).Value;
	}
	
	/**
	 * Scans character by character: an operator ends the current operand and records itself on
	 * that operand's link, and the last character also ends it. Each operand is parsed as a
	 * number, else looked up in the data map with commas turned into dots, else taken as 0.
	 * Example: "PRICE*QTY" with PRICE "12,50" and QTY "2" gives [12.50 *][2]. Because '-' is
	 * always an operator, "-5" gives [0 -][5], which evaluates to -5.
	 */
	private static ArrayList<CalcLink> GetCalcChain(String statementWithSigns, Map<String, String> forDataMap){
		ArrayList<CalcLink> result = new ArrayList<CalcLink>();
		CalcLink currentCalcLink = new CalcLink();

		try{
		
		String currentOperand = "";
		for (int i = 0; i < statementWithSigns.length(); i++) {
			boolean processStringParam = false;
			char currentChar = statementWithSigns.charAt(i);
			switch (currentChar) {
			case '+':
				currentCalcLink.method = ArithMethods.Addition;
				processStringParam = true;
				break;
			case '-':
				currentCalcLink.method = ArithMethods.Subtraction;
				processStringParam = true;
				break;
			case '*':
				currentCalcLink.method = ArithMethods.Multiplication;
				processStringParam = true;
				break;
			case '%':
				currentCalcLink.method = ArithMethods.Percent;
				processStringParam = true;
				break;
			case '/':
				currentCalcLink.method = ArithMethods.Division;
				processStringParam = true;
				break;
			default:
				currentOperand += currentChar;
				break;
			}

			if (processStringParam || i == statementWithSigns.length() - 1) {
				currentOperand = currentOperand.trim();

				BigDecimal CurrentBigDecimal = null;

				try{
					CurrentBigDecimal = new BigDecimal(currentOperand);
				}catch (Exception e) {

				}

				if (CurrentBigDecimal == null) {
					// try value in dataMap
					try{
						// A missing key becomes "", which BigDecimal rejects, so the operand falls
						// back to 0 below.
						CurrentBigDecimal = new BigDecimal(getValue(forDataMap.get(currentOperand)).replace(",", "."));
					}catch (Exception e) {

					}
				}

				if (CurrentBigDecimal == null) {
					CurrentBigDecimal = new BigDecimal(0);
				}

				currentCalcLink.Value = CurrentBigDecimal;
				result.add(currentCalcLink);
				currentCalcLink = new CalcLink();
				currentOperand = "";
			}
		}
		}catch (Exception e) {
			return null;
		}
		return result;
	}
	
}
