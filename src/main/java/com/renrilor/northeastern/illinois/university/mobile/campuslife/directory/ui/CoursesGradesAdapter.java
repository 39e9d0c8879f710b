package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.Grade;
import com.net.http.util.HttpUtil;

/**
 * <p>
 * A list adapter for the course grades screen.
 * </p>
 */
class CoursesGradesAdapter extends BaseAdapter {

	/**
	 * May be null, which getCount treats as an empty list.
	 */
	private Grade[] grades;
	private CoursesGradesScreen screen;
	private Drawable defaultBackground;

	/**
	 * <p>
	 * Construct an item adapter for grades.
	 * </p>
	 * 
	 * @param parentScreen
	 *            the screen with which the list is associated.
	 * @param listItems
	 *            the set of grades to be displayed.
	 */
	public CoursesGradesAdapter(CoursesGradesScreen parentScreen, Grade[] listItems) {
		screen = parentScreen;
		grades = listItems;
	}

	//
	// android.widget.Adapter abstract methods:
	//

	public int getCount() {
		return (grades == null) ? 0 : grades.length;
	}

	public Object getItem(int position) {
		return (grades == null) ? null : grades[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// If this doesn't exist yet, inflate the basic layout for grade items.

		if (convertView == null) {
			view = screen.getLayoutInflater().inflate(R.layout.widget_list_item_courses_details, null);
			view.setOnClickListener(screen);
			if (defaultBackground == null) {
				defaultBackground = view.getBackground();
			}
		}
		else {
			view = convertView;
		}

		Grade grade = grades[position];

		String courseId = grade.getProperty(IntentExtras.GRADE_COURSE_KEY);
		CoursesGradesScreen.rememberKey(courseId);

		((ImageView) view.findViewById(R.id.arrow)).setVisibility(View.GONE);
		// Grade rows are not clickable: the listener added at inflation is cleared on every bind
		// and the arrow is hidden.
		view.setOnClickListener(null);
		view.setFocusable(false);

		TextView badge = (TextView) view.findViewById(R.id.list_read_image_id);
		if (badge != null) {
			badge.setVisibility(View.GONE);
		}

		((TextView) view.findViewById(R.id.courses_list_item_text1_id)).setText(
				grade.getName());

		String gradeValue = grade.getGrade();
		// A blank grade is shown as "N/A".
		if (HttpUtil.isBlank(gradeValue))
			gradeValue = "N/A";
		String yourGrade = screen.getString(R.string.your_grade) + ": " + gradeValue;

		TextView text1 = (TextView) view.findViewById(R.id.courses_list_item_text2_id);

		text1.setVisibility(View.VISIBLE);
		text1.setText(yourGrade);

		// The average line is filled and shown only when showDefaultGrade is set.
		if (CoursesDetailScreen.showDefaultGrade) {
			String avgGrade = grade.getAverageGrade();
			if (HttpUtil.isBlank(avgGrade))
				avgGrade = "N/A";

			if (avgGrade != "N/A") {
				int decPt = avgGrade.indexOf(".");
				// Drops a single trailing ".0": "85.0" becomes "85", while "85.5" and "85.50" stay
				// as they are.
				if (avgGrade.length() == decPt + 2 && avgGrade.contains(".0")) {
						avgGrade = avgGrade.substring(0, decPt);
				}
			}

			String averageGrade = screen.getString(R.string.average_grade) + ": " + avgGrade;
			TextView text2 = (TextView) view.findViewById(R.id.courses_list_item_text3_id);
			text2.setText(averageGrade);
			text2.setVisibility(View.VISIBLE);
		}

		// The row carries its Grade in the tag.
		view.setTag(grade);

		return view;
	}
}
