package com.zenrono.loginlibrary.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gradestack.android.gkhindi.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.CourseCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * One course's home: the course of the stored group id, with its title and categories.
 */
public class PostLoginActivity extends Activity {

	private ListView courseCategoryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_login_layout);
		if (getIntent().getStringExtra("title") != null)
			setTitle(getIntent().getStringExtra("title"));
		courseCategoryList = (ListView) findViewById(R.id.courseCategoryList);
		new ProjectMetaDataTask(false, this, findViewById(R.id.postLoginProgressBar),
				"" + LoginLibUtils.getGroupId(this), true) {
			@Override
			protected void startPostLoginActivity(CourseCategory course) {
				showCourse(course);
			}
		}.execute();
	}

	private void showCourse(CourseCategory course) {
		setTitle(course.getName());
		List<String> names = new ArrayList<String>();
		for (CourseCategory category : course.getCategories())
			names.add(category.getName());
		courseCategoryList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
