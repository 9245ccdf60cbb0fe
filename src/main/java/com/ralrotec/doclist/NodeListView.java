/*
 * Shows a navigable list of document nodes: either a resource loaded through PlistLoader or a Node
 * passed in becomes the content node, and its children (or the first tab's children) fill the list
 * a DocListAdapter draws. Picking a branch stacks a child NodeListView on top of this one. Picking
 * a leaf or inserting a shown node records it in a history of recent titles. That history is saved
 * under the history name, reloaded by the root view and drawn as a tappable, pinnable strip.
 * Callbacks go out through ListInfoListener, which must be set before items are picked or
 * inserted, since those paths call it without a null check.
 */
package com.ralrotec.doclist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One level of the node stack; the root has a null rootView and every pushed child points back at
 * the root, which is where close and slideOut requests end up.
 */
public class NodeListView extends ConstraintLayout {
	//Layout
	Integer layoutResId = null;

	LayoutInflater inflater;

	//View ids - Pass in the custom layout to override view ids

	//Origin
	public TabLayout tabLayout;
	ListView listView;
	LinearLayout sectionView;
	TextView titleView;
	public Button closeButton;

	/**
	 * Draws the shared nodes list; it keeps the same list instance, so nodes is only ever cleared
	 * and refilled, never replaced.
	 */
	DocListAdapter adapter;

	/**
	 * Node whose children fill this view; pushChildView reads its title, so it must be set before
	 * a child is pushed.
	 */
	public Node contentNode;
	/**
	 * Flat rows for the list: section header nodes sit in front of the entries that carry a
	 * section key, so row positions differ from each entry's own index.
	 */
	ArrayList<Node> nodes;
	/**
	 * Recent picks, newest first apart from locked entries, which keep their slot; saved and
	 * loaded whole as one serialized list.
	 */
	ArrayList<HistoryItem> history;

	Context context;
	/**
	 * Null on the view that began the stack; children use it to close the whole stack and to
	 * reload the shared history after a pick.
	 */
	NodeListView rootView;

	/**
	 * Title of the parent level, cut to ten characters plus an ellipsis for the back button text.
	 */
	String parentTitle;
	/**
	 * Upper bound on history entries; addToHistory raises a negative value to 0, which then
	 * empties the list.
	 */
	public int historyLimit = 15;

	//Node
	public Button nodeBackButton;
	public Button nodeCloseButton;
	Button nodeInsertButton;
	public Button backButton;
	TextView nodeTitleView;
	/**
	 * Detail panel laid over the list by showNodeDetail and hidden again by its back button.
	 */
	View nodeView;

	/**
	 * Node last shown in the detail panel; the insert button acts on this one.
	 */
	Node currentNode;
	/**
	 * "white" (any case) picks the light palette; any other value gives the dark one, which
	 * initViews applies by default as "black".
	 */
	String style;
	private ListInfoListener listener;

	//-------
	//AppTree
	String histName;
	/**
	 * When true, choosing a leaf leaves the root visible instead of sliding it out; only the
	 * resource-based setup reads it, and only on the root.
	 */
	public boolean collapseOnLeaf;
	/**
	 * When true, tapping an entry without a list opens its detail panel instead of recording it as
	 * a chosen leaf.
	 */
	public boolean directLeafOpen;
	/**
	 * Hides the insert button in the detail panel and blocks its action in the resource-based
	 * setup.
	 */
	public boolean hideInsert;
	public boolean shareMode;
	/**
	 * Controls the slide-in of pushed children and of the detail panel; slide-out is controlled by
	 * animated instead.
	 */
	boolean animationOn;
	boolean hideHistoryQueue;


	HorizontalScrollView historyScrollView;
	LinearLayout historyQueueLayout;
	TextView historyIcon;

	View topLine;
	View bottomLine;
	/**
	 * Controls only the downward slide in slideOut and the clearAnimation call in
	 * removeFromParent.
	 */
	public boolean animated;

	//Constructor
	public NodeListView(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);

		// Inflating before initViews is required, because initViews looks up the views this layout
		// provides.
		inflate(context, LayoutIds.list_info, this);
		initViews();
	}

	/**
	 * Same as the default constructor but with a caller layout, which must hold the same view ids;
	 * the id is kept so that pushed children reuse it.
	 */
	public NodeListView(Context context, int layoutResId) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);

		inflate(context, layoutResId, this);
		this.layoutResId = layoutResId;

		initViews();
	}

	//Load node map from resource
	//------------------------------
	private HashMap<String, Object> loadNodeMap(int nodeResId) {
		// PlistLoader turns the resource into a key/value map that the Node constructor wraps.
		HashMap<String, Object> plistMap = PlistLoader.loadPlist(nodeResId, getContext());
		return plistMap;
	}

	//Views Initialization
	//------------------------------
	private void initViews() {
		//Views
		listView = (ListView) findViewById(ViewIds.listView);
		sectionView = (LinearLayout) findViewById(ViewIds.sectionView);
		backButton = (Button) findViewById(ViewIds.btnBack);
		titleView = (TextView) findViewById(ViewIds.tvTitle);
		tabLayout = (TabLayout) findViewById(ViewIds.tabs);
		closeButton = (Button) findViewById(ViewIds.btnClose);
		// The detail panel and the list, title, buttons, tabs and lines are used without null
		// checks, so the layout must contain them; only the history scroll view is checked here.
		nodeView = findViewById(ViewIds.nodeContentView);

		topLine = findViewById(ViewIds.topLine);
		bottomLine = findViewById(ViewIds.bottomLine);

		historyQueueLayout = (LinearLayout) findViewById(ViewIds.historyQueueLayout);
		historyIcon = (TextView) findViewById(ViewIds.historyIcon);
		historyScrollView = (HorizontalScrollView) findViewById(ViewIds.historyQueue);
		if (historyScrollView != null)
			historyScrollView.setHorizontalScrollBarEnabled(false);

		//Node Content
		nodeTitleView = (TextView) nodeView.findViewById(ViewIds.tvNodeTitle);
		nodeBackButton = (Button) nodeView.findViewById(ViewIds.btnNodeBack);
		nodeCloseButton = (Button) nodeView.findViewById(ViewIds.btnCloseNode);
		nodeInsertButton = (Button) nodeView.findViewById(ViewIds.btnNodeInsert);


		//----------

		//Initialize properties
		nodes = new ArrayList<>();
		// Fresh lists are required before the adapter is built, since the adapter is given nodes
		// itself.
		history = new ArrayList<>();

		// These defaults match the dark colors applied below; applyStyle later changes both
		// together.
		style = "black";
		animationOn = true;
		hideHistoryQueue = false;

		//Set theme to Adapter
		adapter = new DocListAdapter(context, LayoutIds.item_row, nodes, this);
		adapter.setTheme(style);
		listView.setAdapter(adapter);

		//Style theme
		titleView.setTextColor(context.getResources().getColor(ColorRes.topTitleTextWhiteColor));

		topLine.setBackgroundColor(context.getResources().getColor(ColorRes.topTitleTextWhiteColor));
		bottomLine.setBackgroundColor(context.getResources().getColor(ColorRes.topTitleTextWhiteColor));

		setBackgroundColor(context.getResources().getColor(ColorRes.blackBg));

		tabLayout.setTabTextColors(context.getResources().getColor(ColorRes.tabTextWhite), context.getResources().getColor(ColorRes.tabTextBlue));

		//Content
		nodeView.setBackgroundColor(context.getResources().getColor(ColorRes.blackBg));
		nodeTitleView.setTextColor(context.getResources().getColor(ColorRes.topTitleTextWhiteColor));

		//Reference
		listener = null;
	}

	//------------------------------

	//Notify dataset change on listView
	//------------------------------
	public void refreshAdapters() {
		// Walks direct children too, so every stacked NodeListView redraws after the shared data
		// changes.
		adapter.notifyDataSetChanged();

		for (int i = 0; i < this.getChildCount(); i++) {
			View v = this.getChildAt(i);
			if (v instanceof NodeListView) {
				((NodeListView) v).refreshAdapters();
			}
		}
	}

	//Remove current view from root
	//------------------------------
	private void removeFromParent() {
		// The parent is cast to ViewGroup, so this view must already be attached when called.
		if (animated) {
			this.clearAnimation();
		}

		((ViewGroup) getParent()).removeView(this);
	}

	/**
	 * Forwards an action to the listener without a null check, so a listener must be set first.
	 */
	public void dispatchItemAction(View view, int position, Node node) {
		listener.onItemAction(view, position, node);
	}

	/**
	 * Hides this view; with animated set it first slides down by the parent's height over 250 ms,
	 * and the listener is told with showBackLevel false.
	 */
	public void slideOut() {
		if (animated) {
			this.clearAnimation();

			// When there is no ViewGroup parent, this view's own height sets the slide distance.
			final ViewGroup parent = getParent() instanceof ViewGroup ? (ViewGroup) getParent() : (ViewGroup) this;

			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, parent.getHeight());
			animation.setDuration(250);
			animation.setFillAfter(true);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					clearAnimation();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			this.startAnimation(animation);
		}
		// Visibility goes to GONE at once, so the slide runs on a view already removed from
		// layout; fill-after keeps its end position until onAnimationEnd clears it.
		this.setVisibility(GONE);

		if (listener != null) {
			listener.onContentClosed(nodeView, this, false);
		}
	}

	//------------------------------

	//Append a child NodeListView to current view
	//------------------------------
	public void pushChildView(Node node) {
		// Builds the next level on top of this one: it takes the same layout, animation flag,
		// style and leaf-open flag, covers this view through constraints on its id, and enters
		// from the right when animation is on.
		NodeListView listView;

		// A null id means the default layout was used, so the child uses it too.
		if (layoutResId != null) {
			listView = new NodeListView(context, layoutResId);
		} else {
			listView = new NodeListView(context);
		}

		listView.setAnimationOn(animationOn);
		listView.applyStyle(style);

		listView.directLeafOpen = directLeafOpen;

		// All four edges are tied to this view's id, so the child exactly covers its parent.
		ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		params.leftToLeft = this.getId();
		params.topToTop = this.getId();
		params.rightToRight = this.getId();
		params.bottomToBottom = this.getId();
		addView(listView, -1, params);

		listView.setHistName(histName);
		// rootView is the topmost view of the stack.
		NodeListView top = rootView == null ? this : rootView;
		listView.setRootView(top);
		// The parent title must be set before setUpContent, which reads it for the back button
		// text.
		listView.setParentTitle(contentNode.getMainTitle());
		listView.setUpContent(node);
		// The top view's list is the current one: a child's pick is saved and reloaded there, and
		// pins made on the top bar are kept only in memory.
		listView.history = new ArrayList<>(top.history);
		// setUpContent has just loaded the saved file into the child; replacing that with a copy
		// of the root's list and redrawing makes the strip match the root.
		listView.rebuildHistoryQueue();
		listView.setListInfoListener(getListInfoListener());

		if (isAnimationOn()) {
			TranslateAnimation animation = new TranslateAnimation(getWidth(), 0, 0, 0);
			animation.setDuration(150);
			listView.startAnimation(animation);
		}
	}

	//------------------------------

	//Show node content
	//------------------------------
	public void showNodeDetail(Node inNode) {
		// A node whose map has a PRGM entry is passed to the listener with no content view and the
		// panel stays closed; failures reading the map fall through to the normal panel.
		try {
			HashMap<String, Object> nodeInfo = inNode.getHashMap();
			Object prgmName = nodeInfo.get("PRGM");
			if (prgmName != null){
				listener.onNodeShown(inNode, null);
				return;
			}
		} catch (Exception e){
			//not code detail view
		}

		// The listener gets the empty frame inside the panel to fill with the node's content.
		ConstraintLayout nodeFrame = (ConstraintLayout) nodeView.findViewById(ViewIds.contentView);
		listener.onNodeShown(inNode, nodeFrame);

		// The search starts at this whole view, so the first button with that id in the tree is
		// hidden.
		if (hideInsert) {
			View v = findViewById(ViewIds.btnNodeInsert);
			if (v != null)
				v.setVisibility(INVISIBLE);
		}

		currentNode = inNode;
		if (getStyle().equalsIgnoreCase("white")) {
			nodeTitleView.setTextColor(context.getResources().getColor(ColorRes.topTitleTextBlackColor));
		} else {
			nodeTitleView.setTextColor(context.getResources().getColor(ColorRes.topTitleTextWhiteColor));
		}

		currentNode = inNode;
		nodeTitleView.setText(DocListAdapter.translate(inNode.getMainTitle()));

		// The back button shows the list title, so going back returns to the list it covers.
		nodeBackButton.setText("\u2329 " + titleView.getText());

		//Animation
		nodeView.setVisibility(VISIBLE);
		if (isAnimationOn()) {
			TranslateAnimation animation = new TranslateAnimation(getWidth(), 0, 0, 0);
			animation.setDuration(150);
			nodeView.startAnimation(animation);
		}
	}

	//Insert to history
	//------------------------------
	private void addToHistory(Node node) {
		// Puts the node at the front of the unlocked entries and keeps locked ones in place.
		// Example: history [A locked, B, C] and node D gives lockPos 1 and newEle [D, B, C];
		// padding [A, null, null] to four slots and filling the gaps gives [A, D, B, C]. Picking C
		// instead gives [A, C, B]. A locked entry with the same title leaves history unchanged.
		try {
			ArrayList<HistoryItem> _history = new ArrayList<>(history);
			ArrayList<HistoryItem> newEle = new ArrayList<>();
			//Lock keep
			int lockPos = 0;
			// Locked entries stay where they are; unlocked ones are moved into newEle, dropping
			// any that repeat the new title, and their slots become null gaps.
			for (int i = 0; i < _history.size(); i++) {
				if (_history.get(i).isLock()) {
					if (_history.get(i).getNode().sameTitle(node)) {
						return;
					}

					lockPos++;
				} else {
					if (!_history.get(i).getNode().sameTitle(node)) {
						newEle.add(_history.get(i));
					}

					_history.set(i, null);
				}
			}

			//Newest entry goes first
			newEle.add(0, new HistoryItem(node));

			//Add null
			while (_history.size() < (lockPos + newEle.size())) {
				// Pads the list so locked entries plus newEle fit, as in the example above where
				// three slots grow to four.
				_history.add(null);
			}

			//Fill the free slots around locked entries
			int nullPos = 0;
			// Gaps are filled in order of newEle, so the newest entry lands in the first free slot
			// after locked entries are skipped.
			for (int i = 0; i < newEle.size(); i++) {
				while (_history.get(nullPos) != null) {
					nullPos++;
				}

				_history.set(nullPos, newEle.get(i));
			}

			//Edges
			historyLimit = Math.max(0, historyLimit);
			// Cuts from the end, so at the limit the oldest slots go, locked or not.
			while (_history.size() > historyLimit) {
				_history.remove(_history.size() - 1);
			}

			//Copy value
			history = _history;

			// History is replaced only after all steps succeed; an exception before that is
			// swallowed and leaves the old list.
			rebuildHistoryQueue();
		} catch (Exception e) {

		}
	}

	//Refresh history queue
	//------------------------------
	public void rebuildHistoryQueue() {
		// Rebuilds the strip from history: each entry shows its title, a tap picks it and closes
		// the stack, and a long press toggles its lock and briefly shows a marker popup. The
		// context must be an Activity, because the screen size is read through its window manager.
		final String style = getStyle();

		historyQueueLayout.removeAllViews();
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: at density 2.0 this is ceil(144) + 1 = 145, and the popup baseline sits that
		// many pixels above the bottom of the screen.
		int heightPixel = (int) Math.ceil(72 * metrics.density) + 1;
		final int[] location = new int[2];
		location[1] = (metrics.heightPixels - heightPixel);
		location[0] = 0;

		// One row and one popup per entry; the anonymous handlers capture position and item.
		for (int i = 0; i < history.size(); i++) {
			final int position = i;
			final HistoryItem item = history.get(position);

			View view = inflater.inflate(LayoutIds.history_item, historyQueueLayout, false);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			final TextView nameView = view.findViewById(ViewIds.tvItemName);
			View pinView = inflater.inflate(LayoutIds.history_action, null);

			final TextView pinViewIcon = pinView.findViewById(ViewIds.tvIconAction);
			pinViewIcon.setText("\uD83D\uDCCC");

			final PopupWindow popupWindow = new PopupWindow(pinView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			nameView.setText(item.getNode().getMainTitle());

			if (style.equalsIgnoreCase("white")) {
				nameView.setTextColor(getResources().getColor(ColorRes.blackTextColor));
			} else {
				nameView.setTextColor(getResources().getColor(ColorRes.whiteTextColor));
			}

			// Locked entries show the locked color and marker from the start.
			if (item.isLock()) {
				nameView.setTextColor(getResources().getColor(android.R.color.holo_red_light));

				pinViewIcon.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				pinViewIcon.setText("\u2715");
			}

			nameView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					//Unpin on longclick, it was pinned
					if (item.isLock()) {
						// Changes the lock flag on the shared item object, so the next
						// addToHistory keeps or moves it accordingly; the change reaches the file
						// only through a later save.
						item.setLock(false);
						if (style.equalsIgnoreCase("white")) {
							nameView.setTextColor(getResources().getColor(ColorRes.blackTextColor));
						} else {
							nameView.setTextColor(getResources().getColor(ColorRes.whiteTextColor));
						}

						pinViewIcon.setTextColor(getResources().getColor(ColorRes.whiteTextColor));
						pinViewIcon.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
						pinViewIcon.setText("\u2715");

					} else {    //Pin on longclick, it was not pinned
						item.setLock(true);

						nameView.setTextColor(getResources().getColor(android.R.color.holo_red_light));

						pinViewIcon.setTextColor(getResources().getColor(ColorRes.whiteTextColor));
						pinViewIcon.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
						pinViewIcon.setText("\uD83D\uDCCC");
					}

					history.set(position, item);

					//Determine position;
					int x = (int) ((position * 68 + 55) * metrics.density);
					// x is the entry position scaled by density, minus the current scroll.
					// Example: position 2 at density 2.0 gives (136 + 55) * 2 = 382, then 382 -
					// 100 = 282 when scrolled by 100.
					int y = (int) (location[1] - 37 * metrics.density);

					int scrollX = historyScrollView.getScrollX();
					if (scrollX > 0) {
						x -= scrollX;
					}

					popupWindow.showAtLocation(historyQueueLayout, Gravity.NO_GRAVITY, x, y);
					// Closes the popup after 1000 ms, so it works as a short confirmation.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							popupWindow.dismiss();
						}
					}, 1000);

					return true;
				}
			});

			nameView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Picking a history entry closes the stack through the topmost view, or
					// through this view when it is the root.
					listener.onNodeSelected(item.getNode());

					if (rootView == null) {
						slideOut();
					} else {
						rootView.slideOut();
					}
				}
			});

			historyQueueLayout.addView(view);
		}
	}
	//------------------------------

	//History Save/Load
	//------------------------------
	public void saveHistory(String histFileName) {
		// Writes the whole history list with Java serialization to <name>.hist in app storage;
		// write errors are ignored.
		File file = new File(context.getFilesDir(), histFileName + ".hist");
		try (FileOutputStream fos = new FileOutputStream(file)) {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(history);
			oos.close();
		} catch (IOException e) {
		}
	}

	public void loadHistory(String histFileName) {
		// Reads the list written by saveHistory; a missing or unreadable file keeps the current
		// history as it is.
		File file = new File(context.getFilesDir(), histFileName + ".hist");
		try (FileInputStream fis = new FileInputStream(file)) {
			ObjectInputStream ois = new ObjectInputStream(fis);
			ArrayList<HistoryItem> tmpHis = (ArrayList<HistoryItem>) ois.readObject();

			if (tmpHis != null) {
				history = tmpHis;
			}

			ois.close();
		} catch (IOException | ClassNotFoundException e) {

		}
	}
	//------------------------------

	//Tab index update
	//------------------------------
	public void loadTabContent(int index) {
		// Shows the tab at index, the same way setUpContent fills the first tab; an out-of-range
		// index changes nothing.
		ArrayList<Node> children = contentNode.getChildren();

		if (index < 0 || children.size() <= index) {
			return;
		}

		//Change content
		nodes.clear();
		// A tab with its own list shows its entries; otherwise the tab node itself is the only
		// row.
		if (children.get(index).hasList()) {
			ArrayList<Node> list = children.get(index).getChildren();

			for (int i = 0; i < list.size(); i++) {
				Node node = list.get(i);

				//section
				if (node.hasSectionKey()) {
					nodes.add(new Node(list.get(i).getSectionValue()));
				}

				// The index counts only real entries. Example: [x with a section key, y] gives
				// rows [header, x, y], with x at index 0 and y at index 1.
				node.setIndex(i);
				nodes.add(node);
			}
		} else {
			nodes.add(children.get(index));
		}

		adapter.notifyDataSetChanged();
	}
	//------------------------------

	//Static obj's property updates
	//------------------------------
	public void applyStyle(String input) {
		// Children are styled first with the same value, then this view recolors itself, shows or
		// hides the history strip, rebuilds it and passes the theme to the adapter.
		style = input;

		//Recursive
		for (int i = 0; i < this.getChildCount(); i++) {
			View v = this.getChildAt(i);
			if (v instanceof NodeListView) {
				((NodeListView) v).applyStyle(input);
			}
		}

		//Title
		if (input.equalsIgnoreCase("white")) {
			titleView.setTextColor(context.getResources().getColor(ColorRes.topTitleTextBlackColor));

			topLine.setBackgroundColor(context.getResources().getColor(ColorRes.blackTextColor));
			bottomLine.setBackgroundColor(context.getResources().getColor(ColorRes.blackTextColor));

			setBackgroundColor(context.getResources().getColor(ColorRes.whiteBg));
			tabLayout.setTabTextColors(context.getResources().getColor(ColorRes.tabTextBlack), context.getResources().getColor(ColorRes.tabTextWhite2));

			//Content
			nodeView.setBackgroundColor(context.getResources().getColor(ColorRes.whiteBg));
			nodeTitleView.setTextColor(context.getResources().getColor(ColorRes.topTitleTextBlackColor));
		} else {
			titleView.setTextColor(context.getResources().getColor(ColorRes.topTitleTextWhiteColor));

			topLine.setBackgroundColor(context.getResources().getColor(ColorRes.topTitleTextWhiteColor));
			bottomLine.setBackgroundColor(context.getResources().getColor(ColorRes.topTitleTextWhiteColor));

			setBackgroundColor(context.getResources().getColor(ColorRes.blackBg));
			tabLayout.setTabTextColors(context.getResources().getColor(ColorRes.tabTextWhite), context.getResources().getColor(ColorRes.tabTextBlue));

			//Content
			nodeView.setBackgroundColor(context.getResources().getColor(ColorRes.blackBg));
			nodeTitleView.setTextColor(context.getResources().getColor(ColorRes.topTitleTextWhiteColor));
		}

		// This is the only place that shows the strip again after setHideHistoryQueue hid it.
		if (isHideHistoryQueue()) {
			historyScrollView.setVisibility(GONE);
			historyIcon.setVisibility(GONE);
		} else {
			historyScrollView.setVisibility(VISIBLE);
			historyIcon.setVisibility(VISIBLE);
		}

		rebuildHistoryQueue();

		//Adapter
		if (adapter != null) {
			adapter.setTheme(input);
			adapter.notifyDataSetChanged();
		}
	}
	//------------------------------

	//UtilityMethods
	//------------------------------

	public void buildSectionIndex() {
		// Builds a letter index from the first letter, upper-cased, of each row's section; a tap
		// jumps the list to the first row with that letter. Example: sections apple, avocado,
		// banana at rows 0, 1, 2 give A to row 0 and B to row 2. Rows with an empty section are
		// skipped.
		if (contentNode == null || sectionView == null) {
			return;
		}

		sectionView.setVisibility(VISIBLE);
		sectionView.removeAllViews();

		ArrayList<String> sectionIndex = new ArrayList<>();

		View bgDark = findViewById(ViewIds.sectionBG);

		int textColor = Color.parseColor("#3ba0ff");
		if (style.equals("white")) {
			textColor = Color.parseColor("#0471f9");

			if (bgDark != null) {
				bgDark.setBackgroundColor(Color.parseColor("#e9e9e9"));
				bgDark.setVisibility(VISIBLE);
			}
		} else {    //Dark
			if (bgDark != null) {
				bgDark.setBackgroundColor(Color.parseColor("#474747"));
				bgDark.setVisibility(VISIBLE);
			}
		}

		for (int i = 0; i < nodes.size(); i++) {
			Node node = nodes.get(i);

			String section = node.getSection();
			if (section.length() > 0) {
				section = "" + section.toUpperCase().charAt(0);

				if (!sectionIndex.contains(section)) {
					sectionIndex.add(section);

					TextView sectionViewVal = new TextView(getContext());
					sectionView.addView(sectionViewVal);

					sectionViewVal.setGravity(Gravity.CENTER);
					sectionViewVal.setText(section);
					// The row position is stored on the letter view so the click handler can read
					// it back.
					sectionViewVal.setTag(i);
					sectionViewVal.setTextColor(textColor);
					sectionViewVal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

					sectionViewVal.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

					//Action
					sectionViewVal.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							int position = (Integer) view.getTag();
							listView.setSelection(position);
						}
					});
				}
			}
		}
	}

	//Get methods
	//------------------------------
	public DocListAdapter getAdapter() {
		return adapter;
	}

	public String getHistName() {
		return histName;
	}

	public boolean isAnimationOn() {
		return this.animationOn;
	}

	public ListInfoListener getListInfoListener() {
		return listener;
	}

	public String getParentTitle() {
		return parentTitle;
	}

	@Override
	public NodeListView getRootView() {
		// Returns the stack's root NodeListView and not the usual view-hierarchy root; it is null
		// on the root itself.
		return rootView;
	}

	public String getStyle() {
		return this.style;
	}

	public boolean isHideHistoryQueue() {
		return hideHistoryQueue;
	}

	//Binding
	//------------------------------
	public void setUpContent(int nodeResId) {
		// Loads the node tree from a resource and wires every handler; resource 0 skips loading
		// but still wires handlers and loads history. It appends to nodes without clearing it, so
		// a second call lists entries twice and adds a second tab listener.
		if (nodeResId != 0) {
			HashMap<String, Object> nodeMap = loadNodeMap(nodeResId);
			contentNode = new Node(nodeMap);

			//Title
			titleView.setText(DocListAdapter.translate(contentNode.getMainTitle()));

			if (parentTitle != null) {
				String backTitle = parentTitle;
				// Example: "Introduction" is longer than ten characters, so the back button gets
				// "Introducti...".
				if (parentTitle.length() > 10) {
					backTitle = parentTitle.substring(0, 10) + "...";
				}
				backButton.setText("\u2329 " + backTitle);
			}

			//List
			if (contentNode.hasTabList()) {
				// A tab list needs at least one child, since the first tab gives the starting
				// rows.
				ArrayList<Node> tabList = contentNode.getChildren();

				tabLayout.setVisibility(View.VISIBLE);

				//Setup tab info
				for (int i = 0; i < tabList.size(); i++) {
					TabLayout.Tab tab = tabLayout.newTab();
					tab.setText(tabList.get(i).getMainTitle());
					tabLayout.addTab(tab);
				}

				//Default data source
				if (tabList.get(0).hasList()) {
					ArrayList<Node> list = tabList.get(0).getChildren();

					for (int i = 0; i < list.size(); i++) {
						Node node = list.get(i);

						//Section
						if (node.hasSectionKey()) {
							nodes.add(new Node(list.get(i).getSectionValue()));
						}

						node.setIndex(i);
						nodes.add(node);
					}
				} else {
					nodes.add(tabList.get(0));
				}
			} else {
				// Without tabs, a node with no list shows itself as its only row.
				tabLayout.setVisibility(View.GONE);

				if (contentNode.hasList()) {
					ArrayList<Node> list = contentNode.getChildren();

					for (int i = 0; i < list.size(); i++) {
						Node node = list.get(i);

						//Section
						if (node.hasSectionKey()) {
							nodes.add(new Node(list.get(i).getSectionValue()));
						}

						node.setIndex(i);
						nodes.add(node);
					}
				} else {
					nodes.add(contentNode);
				}
			}
		}

		adapter.notifyDataSetChanged();

		//------------------------------

		//User Action
		//------------------------------
		//Back on title
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// On the root, back hides the whole view; on a child it only takes this level off
				// the stack.
				if (rootView == null) {
					slideOut();
				} else {
					removeFromParent();
				}
			}
		});

		//Close on title
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Close always ends the whole stack at the root.
				if (rootView == null) {
					slideOut();
				} else {
					rootView.slideOut();
				}
			}
		});

		//Tab changed
		TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The listener hears about the tab before the list reloads.
				if (listener != null) {
					listener.onTabSelected(tabLayout.getSelectedTabPosition());
				}

				loadTabContent(tabLayout.getSelectedTabPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		};
		tabLayout.addOnTabSelectedListener(tabListener);

		//List clicked
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Node node = nodes.get(i);

				//directLeafOpen - show detail if its a leaf
				if (directLeafOpen && (node == null || (!node.hasList() && !node.isSectionNode()))) {
					// node is null-checked only here; without directLeafOpen a null row would fail
					// at the section check below.
					showNodeDetail(node);
					return;
				}

				if (node.isSectionNode()) {
					return;
				}

				// Any type other than Leaf (any case) opens a new level.
				if (!node.getType().equalsIgnoreCase("Leaf")) {
					//Push
					pushChildView(node);
				} else {
					// History is updated before the listener is called and before it is saved.
					addToHistory(node);

					listener.onLeafChosen(node);

					//Hide itself on root
					if (rootView == null) {
						// The root stays open when collapseOnLeaf is set, but its history is saved
						// either way.
						if (collapseOnLeaf == false) {
							slideOut();
						}

						saveHistory(histName);
					} else {
						// The child's file must be written first so the root can load the updated
						// list.
						saveHistory(histName);
						rootView.loadHistory(histName);
						rootView.rebuildHistoryQueue();

						//Only the root node will slideOut
						if (rootView.collapseOnLeaf == false) {
							rootView.slideOut();
						}
					}
				}
			}
		});

		//Close on node
		nodeCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (rootView == null) {
					slideOut();
				} else {
					rootView.slideOut();
				}
			}
		});

		//Back
		nodeBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing the panel reports the root as the controller, which is null on the root
				// view.
				nodeView.setVisibility(GONE);

				if (listener != null) {
					listener.onContentClosed(nodeView, rootView, true);
				}
			}
		});

		//Insert
		nodeInsertButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Blocked here as well as hidden, so a stray tap does nothing when insert is off.
				if (hideInsert)
					return;

				addToHistory(currentNode);
				listener.onNodeInserted(currentNode);

				if (rootView == null) {
					slideOut();
					saveHistory(histName);
				} else {
					// Same save-then-load order as a picked leaf, so the root strip shows the
					// inserted node.
					saveHistory(histName);
					rootView.loadHistory(histName);
					rootView.rebuildHistoryQueue();

					rootView.slideOut();
				}
			}
		});

		// Runs last, once the history name is set, so the strip shows the saved list.
		loadHistory(histName);
		rebuildHistoryQueue();
	}

	public void setUpContent(Node contentNode) {
		// Sets up a pushed level from an existing node. It matches the resource version except
		// that the title is not translated, tab changes are not reported, every leaf pick slides
		// out the root, the panel back button reports nothing and insert ignores hideInsert.
		this.contentNode = contentNode;

		//Title
		titleView.setText(contentNode.getMainTitle());

		// Same ten-character cut as the resource version.
		if (parentTitle != null) {
			String backTitle = parentTitle;
			if (parentTitle.length() > 10) {
				backTitle = parentTitle.substring(0, 10) + "...";
			}

			backButton.setText("\u2329 " + backTitle);
		}

		//List
		if (this.contentNode.hasTabList()) {
			ArrayList<Node> tabList = this.contentNode.getChildren();

			tabLayout.setVisibility(View.VISIBLE);

			//Setup tab info
			for (int i = 0; i < tabList.size(); i++) {
				TabLayout.Tab tab = tabLayout.newTab();
				tab.setText(tabList.get(i).getMainTitle());
				tabLayout.addTab(tab);
			}

			//Default data source
			if (tabList.get(0).hasList()) {
				ArrayList<Node> list = tabList.get(0).getChildren();

				for (int i = 0; i < list.size(); i++) {
					Node node = list.get(i);

					//Section
					if (node.hasSectionKey()) {
						nodes.add(new Node(list.get(i).getSectionValue()));
					}

					node.setIndex(i);
					nodes.add(node);
				}
			} else {
				nodes.add(tabList.get(0));
			}
		} else {
			tabLayout.setVisibility(View.GONE);

			if (this.contentNode.hasList()) {
				ArrayList<Node> list = this.contentNode.getChildren();

				for (int i = 0; i < list.size(); i++) {
					Node node = list.get(i);

					//Section
					if (node.hasSectionKey()) {
						nodes.add(new Node(list.get(i).getSectionValue()));
					}

					node.setIndex(i);
					nodes.add(node);
				}
			} else {
				nodes.add(this.contentNode);
			}
		}

		// The caller may swap history after this returns, as pushChildView does.
		adapter.notifyDataSetChanged();

		//User Action
		//------------------------------
		//Back
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (rootView == null) {
					slideOut();
				} else {
					removeFromParent();
				}
			}
		});

		//Close on title
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (rootView == null) {
					slideOut();
				} else {
					rootView.slideOut();
				}
			}
		});

		//Tab changed
		TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Reloads rows only; the listener is not told of the tab change.
				loadTabContent(tabLayout.getSelectedTabPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		};
		tabLayout.addOnTabSelectedListener(tabListener);

		//List clicked
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Node node = nodes.get(i);

				//directLeafOpen - show detail if its a leaf
				if (directLeafOpen && (node == null || (!node.hasList() && !node.isSectionNode()))) {
					showNodeDetail(node);
					return;
				}

				if (node.isSectionNode()) {
					return;
				}

				// As in the resource version, any type other than Leaf pushes a new level.
				if (!node.getType().equalsIgnoreCase("Leaf")) {
					//Push
					pushChildView(node);
				} else {
					addToHistory(node);

					listener.onLeafChosen(node);

					//Hide itself on root
					if (rootView == null) {
						// A leaf picked on the root always slides it out here.
						slideOut();
						saveHistory(histName);
					} else {
						saveHistory(histName);
						rootView.loadHistory(histName);
						rootView.rebuildHistoryQueue();

						rootView.slideOut();
					}
				}
			}
		});

		//Close on node
		nodeCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (rootView == null) {
					slideOut();
				} else {
					rootView.slideOut();
				}
			}
		});

		//Back
		nodeBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only hides the panel; the listener is not called.
				nodeView.setVisibility(GONE);
			}
		});

		//Insert
		nodeInsertButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acts on the node from the last showNodeDetail call.
				addToHistory(currentNode);
				listener.onNodeInserted(currentNode);

				if (rootView == null) {
					slideOut();
					saveHistory(histName);
				} else {
					saveHistory(histName);
					rootView.loadHistory(histName);
					rootView.rebuildHistoryQueue();

					rootView.slideOut();
				}
			}
		});

		// A pushed child's loaded list is replaced right after this by pushChildView.
		loadHistory(histName);
		rebuildHistoryQueue();
	}
	//------------------------------

	//Set up methods
	//------------------------------
	public void setAnimationOn(boolean animationOn) {
		this.animationOn = animationOn;
	}

	public void setHideHistoryQueue(boolean hideHistoryQueue) {
		// Only hides; showing the strip again needs the flag cleared and then applyStyle.
		this.hideHistoryQueue = hideHistoryQueue;

		if (hideHistoryQueue) {
			historyScrollView.setVisibility(GONE);
			historyIcon.setVisibility(GONE);
		}
	}

	public void setHistName(String histName) {
		// Must be set before setUpContent, which loads <name>.hist at its end.
		this.histName = histName;
	}

	public void setListInfoListener(NodeListView.ListInfoListener listener) {
		this.listener = listener;
	}

	public void setParentTitle(String parentTitle) {
		this.parentTitle = parentTitle;
	}

	/**
	 * Set by pushChildView to the stack's first view, never to the direct parent.
	 */
	public void setRootView(NodeListView rootView) {
		this.rootView = rootView;
	}

	public void setStyle(String style) {
		// Stores the value only; applyStyle is what recolors the views.
		this.style = style;
	}
	//------------------------------

	//Listener interface
	//------------------------------
	public interface ListInfoListener {
		/**
		 * Called when a history entry is tapped, before the stack closes.
		 */
		void onNodeSelected(Node inNode);
		void onTabSelected(int tabIndex);

		void onLeafChosen(Node inNode);
		void onNodeInserted(Node inNode);
		void onNodeShown(Node inNode, View contentView);
		/**
		 * Sent by slideOut with showBackLevel false, and by the detail back button of the resource
		 * version with true.
		 */
		void onContentClosed(Object view, Object ctrl, boolean showBackLevel);

		/**
		 * Sent only through dispatchItemAction.
		 */
		void onItemAction(View view, int index, Node node);
	}
	//------------------------------
}
