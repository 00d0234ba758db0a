/*
 * Fetches details for a list of course ids in a single request and parses them into LibraryBook
 * objects, which a subclass reads in taskCompleted. The constructor builds a comma-separated id
 * string, leaving out ids already present in the static courseData map shared by all instances.
 * doInBackground posts that string as groupIds and stores the parsed list in libraryBooks.
 * onPostExecute then calls taskCompleted on the main thread.
 */
package com.zenrono.bookstore.util;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.bookstore.objects.LibraryBook;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class GetCategoryCourses extends
		AsyncTask<Void, Integer, Void> {

	private Context context;
	public static HashMap<Integer,LibraryBook> courseData = new HashMap<Integer,LibraryBook>();
	protected List<LibraryBook> libraryBooks = new ArrayList<LibraryBook>();
	protected ArrayList<Integer> courses ;
	protected String coursesString ="";

	public GetCategoryCourses(Context context, ArrayList<Integer> courses) {
		this.context = context;
		this.courses = courses;
		if(courseData==null){
			courseData = new HashMap<Integer,LibraryBook>();
		}
		// Example: courses [4, 7, 9] with 7 already cached gives "4,9,", and the step below drops
		// the trailing comma; if every id is cached, the string stays empty.
		for(int i=0;i<courses.size();i++){
			if(!courseData.containsKey(courses.get(i))){
				this.coursesString+= String.valueOf(courses.get(i)) +",";
			}
		}
		if(coursesString.length()>0){
			coursesString = coursesString.substring(0, coursesString.length()-1);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("groupIds", coursesString));
		LoginLibUtils.log("coursesString", coursesString+"s");
		String url = "http://backend.coursehub.example/mobile/user/getDetailsOfGroups";
		libraryBooks = LibraryCourseParserUtil.parseResult(new LoginLibUtils()
				.getDataFromWebWithoutCookie(context, url, nameValuePairs, 0l,
						true, 5),-10,0);
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		taskCompleted();
	}
	
	public abstract void taskCompleted();
}
