/*
 * Binds rows of a package cursor into list items and plays a one-time entry animation the first
 * time each position is shown. getView first checks whether a recycled view is still animating for
 * the same row, then lets CursorAdapter call newView or bindView, then calls animateViewIfNeeded.
 * Running animations are kept in mAnimators keyed by view hashCode, while mLastAnimatedPosition
 * and mAnimationStartMillis pace the stagger until reset() clears them. The ListPositionCallback
 * given to the constructor supplies the visible range used to compute each delay.
 */
package br.com.melvovo.android.data.adapter;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.melvovo.android.R;
import br.com.melvovo.android.data.provider.MelvovoContent;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class PackageCursorAdapter extends CursorAdapter {

	private LayoutInflater inflater;

	/**
	 * Keyed by view hashCode; each entry holds the position and the animator set, so getView can
	 * tell whether a recycled view is still animating and for which row.
	 */
	SparseArray<AnimationInfo> mAnimators;

	/**
	 * Highest position animated so far, -1 when none; positions at or below it are not animated
	 * again until reset().
	 */
	private int mLastAnimatedPosition;
	/**
	 * Time of the first animation since construction or reset(), -1 until then; the base from
	 * which the staggered delays are measured.
	 */
	private long mAnimationStartMillis;
	private float mScale = -1;
	private static final int INITIAL_DELAY_MS = 150;
	private static final int ANIMATION_DURATION_MS = 300;
	private static final int ANIMATION_DELAY_MS = 100;

	ListPositionCallback mList;

	public PackageCursorAdapter(Context context, Cursor c, int flags,
			ListPositionCallback list) {
		super(context, c, flags);
		inflater = LayoutInflater.from(context);

		mAnimators = new SparseArray<AnimationInfo>();
		mLastAnimatedPosition = -1;
		mAnimationStartMillis = -1;
		mList = list;

	}

	/**
	 * Caches the row's child views and one CharArrayBuffer per text field, reused across binds so
	 * cursor text is copied into them rather than read as new Strings.
	 */
	public class ViewHolder {
		TextView identifier;
		TextView tags;
		TextView carrier;
		TextView country;
		TextView date;
		TextView status;
		View color;

		CharArrayBuffer identifierBuffer = new CharArrayBuffer(12);
		CharArrayBuffer dateBuffer = new CharArrayBuffer(32);
		CharArrayBuffer statusBuffer = new CharArrayBuffer(256);
		CharArrayBuffer tagsBuffer = new CharArrayBuffer(128);
		CharArrayBuffer carrierBuffer = new CharArrayBuffer(32);
		CharArrayBuffer countryBuffer = new CharArrayBuffer(2);

		public ViewHolder(View v) {
			identifier = (TextView) v.findViewById(R.id.textIdentifier);
			date = (TextView) v.findViewById(R.id.textDate);
			status = (TextView) v.findViewById(R.id.textStatus);
			tags = (TextView) v.findViewById(R.id.textTags);
			color = (View) v.findViewById(R.id.color_state);
			carrier = (TextView) v.findViewById(R.id.textCarrier);
			country = (TextView) v.findViewById(R.id.textCountry);
		}
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		// The tag is normally set in newView; this fallback builds the holder if a view arrives
		// without one.
		ViewHolder holder = (ViewHolder) v.getTag();
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(holder);
		}

		CharArrayBuffer identifierBuffer = holder.identifierBuffer;
		cursor.copyStringToBuffer(
				MelvovoContent.MelvovoPackages.Columns.CODIGO.getIndex(),
				identifierBuffer);
		holder.identifier.setText(identifierBuffer.data, 0,
				identifierBuffer.sizeCopied);

		CharArrayBuffer dateBuffer = holder.dateBuffer;
		cursor.copyStringToBuffer(
				MelvovoContent.MelvovoPackages.Columns.ULTIMO_DATAHORA_TEXT
						.getIndex(), dateBuffer);
		holder.date.setText(dateBuffer.data, 0, dateBuffer.sizeCopied);

		CharArrayBuffer statusBuffer = holder.statusBuffer;
		cursor.copyStringToBuffer(
				MelvovoContent.MelvovoPackages.Columns.ULTIMO_STATUS
						.getIndex(), statusBuffer);
		// An empty column copies zero characters, so a fixed message is shown instead of a blank
		// status.
		if (statusBuffer.sizeCopied == 0)
			holder.status.setText("Status não disponível");
		else
			holder.status.setText(statusBuffer.data, 0,
					statusBuffer.sizeCopied);

		CharArrayBuffer tagsBuffer = holder.tagsBuffer;
		cursor.copyStringToBuffer(
				MelvovoContent.MelvovoPackages.Columns.TAGS.getIndex(),
				tagsBuffer);
		holder.tags.setText(tagsBuffer.data, 0, tagsBuffer.sizeCopied);

		CharArrayBuffer carrierBuffer = holder.carrierBuffer;
		cursor.copyStringToBuffer(
				MelvovoContent.MelvovoPackages.Columns.CARRIER.getIndex(),
				carrierBuffer);
		holder.carrier.setText(carrierBuffer.data, 0, carrierBuffer.sizeCopied);

		CharArrayBuffer countryBuffer = holder.countryBuffer;
		cursor.copyStringToBuffer(
				MelvovoContent.MelvovoPackages.Columns.SIGLA_PAIS_ORIGEM
						.getIndex(), countryBuffer);
		holder.country
				.setText(countryBuffer.data, 0, countryBuffer.sizeCopied);

		int id = cursor
				.getInt(MelvovoContent.MelvovoPackages.Columns.ULTIMO_ICONE_COLOR
						.getIndex());

		// An unset color of 0 is mapped to the same value as the first case, so it ends up with
		// status_black.
		if (id == 0)
			id = 0xFF000000;

		int bg;
		// Only an exact match with one of these color ints picks a colored drawable; any other
		// value falls through to status_black.
		switch (id) {
		case 0xFF000000:
			bg = R.drawable.status_black;
			break;
		case 0xFFE21D1D:
			bg = R.drawable.status_red;
			break;
		case 0xFF16A5D7:
			bg = R.drawable.status_blue;
			break;
		case 0xFFFFA00E:
			bg = R.drawable.status_orange;
			break;
		case 0xFFFFFC00:
			bg = R.drawable.status_yellow;
			break;
		case 0xFF7CAF00:
			bg = R.drawable.status_green;
			break;
		case 0xFF8AD5F0:
			bg = R.drawable.status_global;
			break;
		default:
			bg = R.drawable.status_black;
		}

		holder.color.setBackgroundResource(bg);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Not attached to parent here because the list attaches the row itself; the holder is
		// tagged so bindView can reuse it.
		View v = inflater.inflate(R.layout.list_item, parent, false);
		v.setTag(new ViewHolder(v));
		return v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean isAnimating = false;
		// A recycled view is still animating for its old row; if it now shows another row its
		// animation is ended and the record dropped, and if it shows the same row the running
		// animation is left alone and not restarted.
		if (convertView != null) {
			int hashcode = convertView.hashCode();
			AnimationInfo info = mAnimators.get(hashcode);
			if (info != null) {
				if (info.position != position) {
					// the view is moving rows while animating
					info.animator.end();
					mAnimators.remove(hashcode);
				} else {
					isAnimating = true;
				}
			}
		}
		// CursorAdapter moves the cursor to the position and calls newView when needed, then
		// bindView.
		View view = super.getView(position, convertView, parent);
		if (!isAnimating) {
			animateViewIfNeeded(position, view);
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	/**
	 * Forgets all animation records and restarts pacing, so the next getView calls animate again
	 * from position 0 with a fresh start time.
	 */
	public void reset() {
		mAnimators.clear();
		mLastAnimatedPosition = -1;
		mAnimationStartMillis = -1;
	}

	// Decide whether or not the animate a view, then trigger it
	private void animateViewIfNeeded(int position, View view) {
		/*
		 * Bail if this position has already been animated
		 */
		if (position <= mLastAnimatedPosition) {
			return;
		}
		animateView(position, view);
		// Only positions above the last one animate, so if the last was 3 and position 10 is shown
		// next, 10 becomes the mark and positions 4 to 9 will not animate when they appear later.
		mLastAnimatedPosition = position;
	}

	// This is the method that does the animating logic
	private void animateView(int position, View view) {
		if (mAnimationStartMillis == -1) {
			mAnimationStartMillis = System.currentTimeMillis();
		}
		// Can only calculate this once, doesn't change
		if (mScale < 0) {
			mScale = view.getContext().getResources().getDisplayMetrics().density;
		}

		// Don't forget to hide the view (otherwise there will be a flicker
		// between the translation)
		hideView(view);
		// All four properties run together over 300 ms: alpha 0 to 1, translationY 200 to 0,
		// rotationX 30 to 0, and cameraDistance from 1.2 times to 1 times 1280 times density, for
		// example 3072 to 2560 at density 2.
		ObjectAnimator a1 = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
		ObjectAnimator a2 = ObjectAnimator.ofFloat(view, "translationY", 200, 0);
		ObjectAnimator a3 = ObjectAnimator.ofFloat(view, "rotationX", 30, 0);
		ObjectAnimator a4 = ObjectAnimator.ofFloat(view, "cameraDistance",
				mScale * 1280 * 1.2f, mScale * 1280);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(a1, a2, a3, a4);

		// The delay is computed before animateViewIfNeeded updates mLastAnimatedPosition, so it
		// still reflects the previous row.
		set.setStartDelay(calculateAnimationDelay());
		set.setDuration(ANIMATION_DURATION_MS);
		set.start();
		// Recorded under the view's hashCode so getView can recognize this view when it is
		// recycled.
		mAnimators.put(view.hashCode(), new AnimationInfo(position, set));
	}

	private long calculateAnimationDelay() {
		// The visible span is last minus first visible position; while mLastAnimatedPosition stays
		// within that span plus one, rows are staggered from the start time, and past it each row
		// simply waits a fixed 100 ms.
		int numItemsOnThreshold = mList.getLastVisiblePosition() - mList.getFirstVisiblePosition();
		// Past the first screen of items use a fixed delay; otherwise
		// stagger the items relative to the animation start
		long delay;
		if (numItemsOnThreshold + 1 < mLastAnimatedPosition) {
			delay = ANIMATION_DELAY_MS;
		} else {
			// Each row is aimed at start + 150 + (last + 1) × 100 ms: position 0 (last -1) gets
			// 150 ms, position 1 gets 250 ms, each minus the time already elapsed, and lateness is
			// clipped to 0.
			long timeElapsed = (mLastAnimatedPosition + 1) * ANIMATION_DELAY_MS;
			delay = mAnimationStartMillis + INITIAL_DELAY_MS + timeElapsed
					- System.currentTimeMillis();
		}
		return Math.max(0, delay);
	}

	// Quick helper to hide a view
	private void hideView(View view) {
		// A zero-duration alpha animator sets alpha to 0 at once, so the row stays invisible
		// during the start delay of the entry animation.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0);
		animator.setDuration(0);
		animator.start();
	}

	/**
	 * Implemented by the page fragments; supplies the visible range for the delay calculation and
	 * the scrollToTop used by PackageFragmentAdapter.
	 */
	public interface ListPositionCallback {
		int getLastVisiblePosition();

		int getFirstVisiblePosition();
		void scrollToTop();
	}
}
