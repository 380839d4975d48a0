/*
 * Callback contract for picking a student: by a field map, a registration number, or an ID.
 */
package com.torlevex.LSA_College.components;

import java.util.HashMap;

public interface StudentSearchCallBack {
	  
	public void showSelectedStudentNew(HashMap<String,Object> object); 
	
	public void fetchStudentNameAndSxn(String studentRegNo);
	
	public void showSelectedStudent(String studentId); 

}
