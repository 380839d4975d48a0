/*
 * Defines constant strings and short codes: string keys for request parameters and map entries,
 * string codes naming modules and operations, and small numeric codes for categories such as
 * device types, leave states and planner actions. There are no methods and no mutable state, so no
 * call order applies. Every field is implicitly public, static and final, and the nested
 * interfaces group related codes under a qualified name. A value only works if whatever reads it
 * uses the identical, case-sensitive string or number, so changing a value changes what gets
 * matched, not just a label.
 */
package com.torlevex.LSA_College.util.staff;

/**
 * Each String field here has a constant initializer, which makes it a compile-time constant.
 * Classes that refer to one must be recompiled after its value changes, or they keep matching the
 * old text. Implementing the interface brings every name into scope unqualified.
 */
public interface MobileConstants {

	/**
	 * Module codes here are camelCase strings ending in "Module", while the operation codes below
	 * are upper snake case. A module code and an operation code never share a value in this file,
	 * so the two sets cannot be confused by value.
	 */
	String ALERT_NOTICES_MODULE = "alertNtcsModule";
	String TIMETABLE_MODULE = "timeTableModule";
	String LEARNING_MGMT_MODULE = "learningMgmtModule";
	String NEWS_FEED_MODULE = "newsFeedModule";

	String MODULE_ID = "moduleId";
	/**
	 * The values are the single letters "u" and "p", so a lookup must use exactly those keys and
	 * not the longer names of the fields.
	 */
	String USERNAME = "u";
	String PASSWORD = "p";
	/**
	 * The value is "GET_SECURITY_QUES_LIST", which differs from the field's own name. A text
	 * search for the field name will not find places that spell out the string.
	 */
	String GET_SECRET_QUES_LIST = "GET_SECURITY_QUES_LIST";

	String VERIFY_USER_CREDENTIALS = "VERIFY_USER_CREDENTIALS";
	String CAMPUS_ID = "campusId";

	String GET_USER_DETAILS="GET_USER_DETAILS";
	String FETCH_BRIEF_PROFILE = "FETCH_BRIEF_PROFILE";
	String FETCH_SUBJECTS = "FETCH_SUBJECTS";
	String FETCH_SCHEDULE = "FETCH_SCHEDULE";
	String FETCH_TESTS = "FETCH_TESTS";
	String STUDENT_MODULE="studentModule";
	String STUDENT_PROFILE_MODULE="studentProfileModule";
	String MOBILE_NO="MobileNo";
	/**
	 * ROLLNO ("RollNo") and ROLL_NO ("rollNo") differ only in the case of the first letter. String
	 * equality and hash map lookups are case-sensitive, so these are two distinct keys and cannot
	 * stand in for each other.
	 */
	String ROLLNO="RollNo";
	String ROLL_NO="rollNo";
	String ADDRESS = "Address";
	String CITY="City";
	/**
	 * This "Email Id" contains a space and capitals. ReqPara.EMAIL_ID holds "emailId" and
	 * Feedback.EMAIL_ID holds "email", so three fields share this name with three values. Inside a
	 * nested interface the unqualified name means that interface's own field, which makes
	 * qualifying the name the only way to pick one from outside.
	 */
	String EMAIL_ID = "Email Id";
	String EMAIL = "email";
	String PHONE_NUM = "phoneNum";
	String STATE = "State";
	String COUNTRY = "Country";
	String NAME="Name";
	String STUDENT_NAME="studentName";
	String DEPT_ID = "deptId";

	String MARKS_MODULE="marksModule";
	/**
	 * Keys such as "Academic Year Joined" and "Father MobileNo" include spaces and capitals and
	 * are matched character for character. A trailing or doubled space in the other party's key
	 * would miss.
	 */
	String ACD_YR_JOIN = "Academic Year Joined";
	String FATHER_NAME = "Father Name";
	String MOTHER_NAME = "Mother Name";
	String FMOBILE_NO = "Father MobileNo";
	String MMOBILE_NO = "Mother MobileNo";
	String STUDENT_ID = "studentId";
	String LEAVES_MODULE="leavesModule";
	String SUBJECT_ID = "subId";
	String SCORE_OBTAINED="Score Obtained";
	/**
	 * MARKS_DATA ("data") has the same value as ATTENDANCE_DATA. A single map cannot hold both
	 * under separate entries, because the second put replaces the first.
	 */
	String STU_MARKS_DATA_MAP ="StuMarksDataMap" ;
	String MARKS_DATA="data";
	String DESCRIPTION="description";
	String STAFF_MODULE="staffModule";
	String CHECKED_TEST = "checkedTest";

	// Request parameter constants
	interface ReqPara {
		/**
		 * Each field's value is the parameter key, whether the field name is camelCase or upper
		 * case. For example remarks and REMARKS both hold "remarks" and match the same parameter.
		 * Fields here that reuse an outer name, such as EMAIL_ID and DOB, hide the outer field for
		 * unqualified use inside ReqPara.
		 */
		String searchCriteria = "searchCriteria";
		String sessionId = "sessionId";
		String actId = "actId";
		String tokenId = "tokenId";
		String status = "status";
		String typeId = "typeId";
		String discplnId = "discplnId";
		String forwardDate = "forwardDate";
		String remarks = "remarks";
		String isReply = "isReply";
		String rcvGrp = "rcvGrp";
		String slctdStudyMtrlArray = "slctdStudyMtrlArray";
		String slctdAssignmentArray = "slctdAssignmentArray";
		String fileType = "fileType";
		String filePurpose = "filePurpose";
		String fileName = "fileName";
		String attachmentName = "attachmentName";
		String stageId = "stageId";
		String sxnId = "sxnId";
		String subjId = "subjId";
		String fileVersion = "fileVersion";
		String createdBy = "createdBy";
		String deviceId = "deviceId";
		String deviceType = "deviceType";
		String programId = "programId";
		String programMode = "programMode";
		String appVersion = "appVersion";
		String inventoryType = "inventoryType";
		String inventoryRowId = "inventoryRowId";
		String grpId = "grpId";
		/**
		 * This upper-case block follows the same rule as the camelCase fields above: only the
		 * string value matters when a parameter is read.
		 */
		String USER_IMG = "userImg";
		String SEC_QUES_COMBO = "secQuesCombo";
		String SEC_ANS ="secAns";
		String EMAIL_ID = "emailId";
		String OLD_PASSWORD = "oldPassword";
		String NEW_PASS = "newPass";
		String CNFRM_PASS = "cnfrmPass";
		String FIRST_LOGIN = "firstLogin";
		String EFFECTIVE_DATE = "effectiveDate";
		String HEAD_NO = "headNo";
		String EXPENSE_TYPE = "expenseType";
		String EXPENSE_NO = "expenseNo";
		String HEAD_NAME = "headName";
		String HEAD_AMT = "headAmt";
		String EXPENSE_NAME = "expenseName";
		String PROJECT_NO = "projectNo";
		/**
		 * REMARKS has the same value as remarks above. Two case labels with these constants in one
		 * string switch are duplicates and will not compile.
		 */
		String REMARKS = "remarks";
		String PARTICIPANT_ID = "participantId";
		String PARTICIPANT_TYPE = "participantType";
		String AMOUNT = "amount";
		String FILE_REF_NUM = "fileRefNum";
		String PHONE_NO = "phoneNo";
		String SCHOOL_NAME = "schoolName";
		String PHONE_NO_TXT = "phoneNoTxt";
		String FAX_NO_TXT = "faxNoTxt";
		String EMAIL_ID_TXT = "emailIdTxt";
		String testId = "testId";
		String ADDRESS_TXT = "addressTxt";
		String USER_IMG_FILE_NAME = "userImgFileName";
		String VERSION = "version";
		String SEC_QUES_ID = "secQuesId";
		/**
		 * This "dob" is lower case, while the top-level DOB is "DOB". They are separate keys
		 * despite the shared field name.
		 */
		String DOB = "dob";
		/**
		 * This key contains a space and capitals, unlike the other ReqPara keys. Senders must
		 * reproduce it exactly.
		 */
		String SECRET_QUESTION = "Secret Question";
	}

	interface Inst {
		/**
		 * Java narrows these int literals to short at compile time because they are constant
		 * expressions within range. Comparing a short against them promotes both sides to int, so
		 * == works directly.
		 */
		short SCHOOL = 1;
		short COLLEGE = 2;
	}

	interface Assessment {
		/**
		 * The four levels run 1 to 4. PRACTICAL_SUBJECT and THEORY_SUBJECT below reuse 2 and 1, so
		 * a number is meaningful only against constants of the same kind. For example, 2 matches
		 * both DEPARTMENT_LEVEL and PRACTICAL_SUBJECT.
		 */
		short PROGRAM_LEVEL = 1;
		short DEPARTMENT_LEVEL = 2;
		short TEACHER_LEVEL = 3;
		short OTHERS = 4;
		/**
		 * The String fields in this group are key names for assessment data. They are separate
		 * from the short level and subject codes that share the interface.
		 */
		String IS_REG_REQ = "isRegistrationRequired";
		String SUB_TESTS_COUNT = "subTestsCount";
		String TEST_WEIGHTAGE = "testWeightage";
		String TEST_MAX_MARKS = "testMaxMarks";
		String TEST_NAME = "testName";
		String ASSESSMENT_INFO_DTO = "assessmentInfoDTO";
		String INNER_ASSESSMENT_INFO_DTO_LIST = "innerAssessmentInfoDTOList";
		short PRACTICAL_SUBJECT = 2;
		short THEORY_SUBJECT  = 1;
	}

	interface Feedback {
		/**
		 * Feedback.USERNAME is "username", not the top-level "u". Code that implements
		 * MobileConstants and reads USERNAME unqualified gets "u", so feedback code must qualify
		 * the name.
		 */
		String USERNAME = "username";
		String EMAIL_ID = "email";
		String OS = "os";
		String TITLE = "title";
		String DESCRIPTION = "description";
		String RATING = "rating";
		String APP_NAME = "appname";
	}

	interface DeviceType {
		/**
		 * The four device codes are 1 to 4 and distinct. Any new code needs a value not already
		 * used here to stay distinguishable.
		 */
		short ANDROID = 1;
		short IOS = 2;
		short ANDROID_ATTN = 3;
		short ONESIGNAL = 4;
	}

	String MARK_EXAM_ATTENDANCE = "MARK_EXAM_ATTENDANCE";

	String APPLIED_SCHOLARSHIPS = "APPLIED_SCHOLARSHIPS";
	String GET_ICSR_PROJECTS = "GET_ICSR_PROJECTS";
	String APPLY_STIPEND = "APPLY_STIPEND";
	String FETCH_STIPEND_APPLICATIONS = "FETCH_STIPEND_APPLICATIONS";
	String GET_PROJECT_DTLS = "GET_PROJECT_DTLS";
	String FETCH_ASSGN_NOT_UPLOADED = "FETCH_ASSGN_NOT_UPLOADED";

	/**
	 * Both PROG_DISP_STAGE_SUBJ_SXN and FETCH_PROG_DISP_STAGE_SUBJ_SXN hold the same camelCase
	 * value. Either name matches the same key, and they cannot both appear as case labels in one
	 * switch.
	 */
	String PROG_DISP_STAGE_SUBJ_SXN = "progDispStageSubjSxn";
	String FETCH_PROG_DISP_STAGE_SUBJ_SXN = "progDispStageSubjSxn";
	String FETCH_SXN_LIST = "FETCH_SXN_LIST";
	String FETCH_STUDY_MATERIAL_LIST = "FETCH_STUDY_MATERIAL_LIST";
	String GET_ATTACHMENT_FOR_STAGE = "GET_ATTACHMENT_FOR_STAGE";
	String FETCH_PREREQUISITES_FOR_CNQ = "FETCH_PREREQUISITES_FOR_CNQ";
	String UPDATE_TIMETABLE = "UPDATE_TIMETABLE";
	String GET_COURSES_LIST = "GET_COURSES_LIST";
	String FETCH_WEEKLY_TIMETABLE = "FETCH_WEEKLY_TIMETABLE";
	String FETCH_PARTICULAR_DATE_TIMETABLE = "FETCH_PARTICULAR_DATE_TIMETABLE";
	String UNMARKED_ATTENDANCE = "UNMARKED_ATTENDANCE";

	String STU_ATTD_DTO1 = "stuAttdDTO1";
	String CHANGE_PWD = "CHANGE_PWD";
	String SEMESTER = "semester";
	String VIEW_ASSESSMENT_PLAN = "VIEW_ASSESSMENT_PLAN";
	String GET_PAY_SLIP = "GET_PAY_SLIP";
	String FETCH_LOAD_DISTRIBUTION_FOR_LEAVE = "FETCH_LOAD_DISTRIBUTION_FOR_LEAVE";
	String NEW_ANNOUNCEMENT = "NEW_ANNOUNCEMENT";
	String BROAD_CAST_MESSAGE = "broadcastMsg";

	String FILE_RCV_GRP = "FILE_RCV_GRP";


	String GET_SEARCH_CRITERIA = "GET_SEARCH_CRITERIA";
	String FETCH_ALERT_NOTICES = "FETCH_ALERT_NOTICES";
	String UPDATE_ALERT_NOTICES = "UPDATE_ALERT_NOTICES";
	String TRASH_ALERT = "TRASH_ALERT";
	String ADD_REPLY = "ADD_REPLY";
	String FETCH_URGENT_MESSAGE = "FETCH_URGENT_MESSAGE";

	String IS_LOAD_MANDATORY = "IS_LOAD_MANDATORY";

	String UPLOAD_STUDY_MAT = "UPLOAD_STUDY_MAT";
	String UPLOAD_ASSIGNMENT = "UPLOAD_ASSIGNMENT";

	String UPDATE_ATTENDANCE = "UPDATE_ATTENDANCE";
	/**
	 * Each _NEW operation has its own value distinct from its plain counterpart, so the two are
	 * matched separately.
	 */
	String UPDATE_ATTENDANCE_NEW="UPDATE_ATTENDANCE_NEW";

	String FETCH_ASSNG_LIST="FETCH_ASSNG_LIST";
	String FETCH_ASSGN_SOL="FETCH_ASSGN_SOL";
	String ASSIGNMENT_SOLU="assgmntSol";
	String FETCH_STUDENT_LIST_ASSGN = "FETCH_STUDENT_LIST_ASSGN";
	String ENTER_ASSGN_MARKS = "ENTER_ASSGN_MARKS";

	String FETCH_AGGREGATE_RESULTS="FETCH_AGGREGATE_RESULTS";

	String GET_ANNOUNCEMENTS = "GET_ANNOUNCEMENTS";
	String MOVE_TO_TRASH = "MOVE_TO_TRASH";
	String FETCH_PERIODS_BY_DATES="FETCH_PERIODS_BY_DATES";
	String FETCH_PERIODS="FETCH_PERIODS";

	String FETCH_STUDENT="FETCH_STUDENT";
	String DELETE_ATTENDANCE="DELETE_ATTENDANCE";
	String DELETE_ATTENDANCE_NEW="DELETE_ATTENDANCE_NEW";
	String GET_REMARKS_TYPE = "GET_REMARKS_TYPE";
	String REMARKS_TYPE = "remarksType";
	String LEAVES_DOC = "leavesDoc";
	String SUBJECT = "subject";
	String LABEL = "label";
	String VALUE = "value";
	String STAGE = "stage";
	String DETAIL = "details";
	String STATUS = "Status";
	/**
	 * SXN_ID, SECTION_ID and ReqPara.sxnId all hold "sxnId", so any of the three reads the same
	 * entry.
	 */
	String SXN_ID = "sxnId";
	String SECTION_ID = "sxnId";
	String STU_ID_STARTING_WITH = "idStartingWith";
	String STU_NAME_STARTING_WITH= "studentNameStartingWith";
	String PARENT_NAME_CONTAINING = "parentNameContaining";
	String NAME_STARTING_WITH = "nameStartingWith";
	String FETCH_STUDENT_ADVANCED = "FETCH_STUDENT_ADVANCED";

	String STU_ATTD_DTO_LIST_MAP = "stuAttdDTOListMap";
	String MONTH = "month";
	String GET_INSTITUTE_INFO = "GET_INSTITUTE_INFO";
	String GET_PAYMENT_DETAILS = "GET_PAYMENT_DETAILS";
	String GET_STUDENT_DETAILS_FOR_PAYMENT = "GET_STUDENT_DETAILS_FOR_PAYMENT";
	String YEAR = "year";

	/**
	 * Same value as MARKS_DATA, with the same one-entry-per-key effect in a shared map.
	 */
	String ATTENDANCE_DATA = "data";
	String UPDATE_MARKS = "UPDATE_MARKS";
	String UPDATE_MARKS_NEW = "UPDATE_MARKS_NEW";

	String LOCK_TEST = "LOCK_TEST";
	String LOCK_TEST_NEW = "LOCK_TEST_NEW";
	String FETCH_TEST_LIST = "FETCH_TEST_LIST";
	String FETCH_ASSESSMENT_PLAN = "FETCH_ASSESSMENT_PLAN";
	String FETCH_STAGE_WISE_RESULTS = "FETCH_STAGE_WISE_RESULTS";
	String FETCH_FINAL_RESULTS = "FETCH_FINAL_RESULTS";
	String FETCH_MARKS = "FETCH_MARKS";
	String FETCH_PROGRAM_LIST = "FETCH_PROGRAM_LIST";
	String FETCH_CLASS_SECTION_BY_STAFF = "FETCH_CLASS_SECTION_BY_STAFF";
	String FETCH_ALL_CLASS_SXNS = "FETCH_ALL_CLASS_SXNS";
	String FETCH_TEACHERS_CLASSES = "FETCH_TEACHERS_CLASSES";
	String APPLY_LEAVES = "APPLY_LEAVES";
	String FETCH_LEAVE_TYPE = "FETCH_LEAVE_TYPE";
	String FETCH_LEAVE_REASON = "FETCH_LEAVE_REASON";
	String FETCH_LEAVE_HISTORY = "FETCH_LEAVE_HISTORY";
	String FETCH_LEAVE_BALANCES = "FETCH_LEAVE_BALANCES";
	String FETCH_LEAVES_TO_APPROVE = "FETCH_LEAVES_TO_APPROVE";
	String UPDATE_LEAVES = "UPDATE_LEAVES";
	String WITHDRAW_LEAVES = "WITHDRAW_LEAVES";
	String POST_MESSAGE = "POST_MESSAGE";
	String FETCH_NEWS_FEED = "FETCH_NEWS_FEED";
	String FETCH_DAILY_LOAD = "FETCH_DAILY_LOAD";
	String UPDATE_LOAD_DISTRIBUTION_STATUS = "UPDATE_LOAD_DISTRIBUTION_STATUS";
	String PROCESS_DAILY_LOAD = "PROCESS_DAILY_LOAD";
	String ADD_TOKEN = "ADD_TOKEN";
	String WITHDRAW_LEAVE = "WITHDRAW_LEAVE";
	String FETCH_ATTD_TYPE = "FETCH_ATTD_TYPE";
	String FETCH_SXN_GRP_LIST = "FETCH_SXN_GRP_LIST";
	String FETCH_ATTENDANCE_TYPE = "FETCH_ATTENDANCE_TYPE";
	String FETCH_ALL_ALERTS_NOTICES = "FETCH_ALL_ALERTS_NOTICES";
	String DOWNLOAD = "download";
	String SUBMIT_POLL = "SUBMIT_POLL";
	String VIEW_POLLS = "VIEW_POLLS";
	String CREATE_POLL = "CREATE_POLL";
	String COMPLAINTS_QUERIES = "COMPLAINTS_QUERIES";
	String COMPLAINT_DATE = "complaintDate";
	String COMPLAINT_DESC = "complaintDesc";
	String COMPLAINT_PLACE = "complaintPlace";
	String COMPLAINT_PLACE_DESC = "complaintPlaceDesc";
	String COMPLAINT_TITLE = "complaintTitle";
	String COMPLAINT_TYPE = "complaintType";
	String INST_ID="instId";
	String OPERATION_ID="operationId";
	String VIEW_COMPLAINTS_QUERIES="VIEW_COMPLAINTS_QUERIES";
	String ADD_QUERY_DETAILS = "ADD_QUERY_DETAILS";
	String CLASS_ID = "classId";
	String CURRENT_SUBJECT = "currentSubject";

	String ADD_REMARKS = "ADD_REMARKS";
	String SCHOLARSHIPS = "SCHOLARSHIPS";
	String FETCH_SHIFT_AND_ROOM_DETAILS = "FETCH_SHIFT_AND_ROOM_DETAILS";
	String COURSE_DETAILS = "COURSE_DETAILS";
	String SCHOLARSHIP_DETAIL = "SCHOLARSHIP_DETAIL";
	String SUBMIT_SCHOLARSHIP = "SUBMIT_SCHOLARSHIP";

	/**
	 * This lower-case field holds "name", while NAME holds "Name". Both can be declared because
	 * identifiers are case-sensitive, and the two values are different keys.
	 */
	String name = "name";
	String QUERY_TOPICS = "QUERY_TOPICS";
	String DATE = "date";

	String ATTENDANCE_MODULE = "attendanceModule";
	/**
	 * PARENT_SUBJECT_ID and PARENT_SUB_ID both hold "parentSubId" and are interchangeable as keys.
	 */
	String PARENT_SUBJECT_ID = "parentSubId";
	String PARENT_SUB_ID = "parentSubId";
	/**
	 * This has the same value as ReqPara.stageId, so either constant reads the same parameter.
	 */
	String STAGE_ID = "stageId";
	String FROM_DATE = "fromDate";
	String TO_DATE = "toDate";

	/**
	 * Upper-case "DOB", distinct from ReqPara.DOB ("dob").
	 */
	String DOB = "DOB";
	String MAX_SCORE= "Max Score";
	String GET_ATTENDANCE_STATUS = "GET_ATTENDANCE_STATUS";



	String FETCH_DAILY_LOAD_DISTRIBUTED = "FETCH_DAILY_LOAD_DISTRIBUTED";

	String SCH_STU_SEARCH_MODULE = "schStuSearchModule";
	String CLG_STU_SEARCH_MODULE = "clgStudentSearchModule";
	String VALIDATE_MOBILE_AND_EMAIL = "VALIDATE_MOBILE_AND_EMAIL";
	String CALENDER_MODULE = "calenderModule";
	String FETCH_ON_GOING_EXAM_LIST = "FETCH_ON_GOING_EXAM_LIST";
	String FETCH_STUDENT_LIST_FOR_EXAM_ATTENDANCE = "FETCH_STUDENT_LIST_FOR_EXAM_ATTENDANCE";
	String EXAM_ID = "examId";

	String VALIDATE_OTP = "VALIDATE_OTP";
	String ADD_EVENT = "ADD_EVENT";
	String VIEW_EXPENSE = "VIEW_EXPENSE";
	String GET_EXPENSE_TYPE = "GET_EXPENSE_TYPE";
	String ADD_TODO = "ADD_TODO";
	String UPDATE_TODO = "UPDATE_TODO";
	String DELETE_TODO = "DELETE_TODO";
	String FETCH_SPECIFIC_DATE_TIMETABLE="FETCH_SPECIFIC_DATE_TIMETABLE";
	String VIEW_LECTURE_PLAN = "VIEW_LECTURE_PLAN";


	String FETCH_ALL_SUBJECTS = "FETCH_ALL_SUBJECT";
	String FETCH_HOUSE_ID_NAME_MAP = "FETCH_HOUSE_ID_NAME_MAP";

	String FETCH_SPECIFIC_SUBJECT_ATTENDANCE="FETCH_SPECIFIC_SUBJECT_ATTENDANCE";
	String FETCH_COMPLETE_PROFILE = "FETCH_COMPLETE_PROFILE";
	String FETCH_DTLS="FETCH_DTLS";
	String FETCH_ATTENDANCE = "FETCH_ATTENDANCE";
	String FETCH_ATTENDANCE_NEW = "FETCH_ATTENDANCE_NEW";
	String FETCH_CLASS_SECTION = "FETCH_CLASS_SECTION";
	String FETCH_TERMS = "FETCH_TERMS";
	String GET_STIPEND_AMOUNT = "GET_STIPEND_AMOUNT";
	String FETCH_PAY_SLIP = "FETCH_PAY_SLIP";
	String FETCH_SAL_GEN_MONTHS = "FETCH_SAL_GEN_MONTHS";
	String GET_HEADS = "GET_HEADS";
	String UPDATE_EXPENSE = "UPDATE_EXPENSE";
	String VIEW_EXPENSE_DETAIL = "VIEW_EXPENSE_DETAIL";
	String CLASS_SECTION_MODULE = "classSectionModule";
	String COLLEGE_NEWS_FEED_MODULE = "collegeNewsFeedModule";
	String TEACHERS_CLASSES_MODULE = "teachersClassesModule";
	String SUBMIT_SHORT_ATTENDANCE_APPEAL = "SUBMIT_SHORT_ATTENDANCE_APPEAL";
	String FETCH_ATTENDANCE_APPEALS = "FETCH_ATTENDANCE_APPEALS";
	String FETCH_RECOMMENDATIONS_APPEAL = "FETCH_RECOMMENDATIONS_APPEAL";
	String DELETE_RECOMMENDATION = "DELETE_RECOMMENDATION";
	String TEACHER_PAYROLL_MODULE = "teacherPayrollModule";
	String SUBMIT_ATTENDANCE_APPEAL_RESPONSE = "SUBMIT_ATTENDANCE_APPEAL_RESPONSE";
	String ADD_RECOMMENDATIONS_APPEAL = "ADD_RECOMMENDATIONS_APPEAL";
	String UPDATE_RECOMMENDATIONS_APPEAL = "UPDATE_RECOMMENDATIONS_APPEAL";
	String STUDENT_SEARCH_MODULE="studentSearchModule";
	String RESET_MOBILE_EMAIL = "RESET_MOBILE_EMAIL";
	String STUDENT_PERFORMANCE_MODULE = "studentPerformanceModule";
	String VIEW_LOAD_DISTRIBUTION_FOR_SELF = "VIEW_LOAD_DISTRIBUTION_FOR_SELF";
	String GET_STAFF_LIST = "GET_STAFF_LIST";
	String REQUEST_TYPE = "requestType";
	/**
	 * SUB_ID equals SUBJECT_ID ("subId"), but ReqPara.subjId is "subjId", which is a different
	 * key.
	 */
	String SUB_ID = "subId";
	String STAFF_PROFILE_MODULE = "staffProfileModule";

	String STAFF_TODO_MODULE = "staffToDoModule";
	String TERM_ID = "termId";
	String CLASS_SXN = "classSxn";

	String FETCH_PROFILE_PIC="FETCH_PROFILE_PIC";
	String CHANGE_PROFILE_PIC="CHANGE_PROFILE_PIC";
	String CHANGE_PASSWORD_BEFORE_LOGIN="CHANGE_PASSWORD_BEFORE_LOGIN";
	String CHANGE_PASSWORD_AFTER_LOGIN="CHANGE_PASSWORD_AFTER_LOGIN";
	String FORGOT_PASSWORD="FORGOT_PASSWORD";
	String DOUBT_AND_QUERY_DETAILS="DOUBT_AND_QUERY_DETAILS";
	String FETCH_TODOLIST="FETCH_TODOLIST";
	/**
	 * FETCH_TODO_MODULE has the same value as STAFF_TODO_MODULE, so both name one module.
	 */
	String FETCH_TODO_MODULE="staffToDoModule";
	String VIEW_DOUBTS_AND_QUERIES="VIEW_DOUBTS_AND_QUERIES";
	String STUDENT_PROFILE="STUDENT_PROFILE";
	String CLASS_SECTION_NEW="CLASS_SECTION_NEW";
	String CLASS_SECTION_DETAILS_NEW="CLASS_SECTION_DETAILS_NEW";
	/**
	 * 10 * 1024 * 1024 is evaluated in int arithmetic as 10,485,760 and then widened to long. It
	 * fits in an int, so no overflow occurs before the widening.
	 */
	long maxFileSize = 10 * 1024 * 1024;
	String FETCH_ATTENDANCE_STATUS = "FETCH_ATTENDANCE_STATUS";
	String FETCH_ATTENDANCE_STATUS_NEW = "FETCH_ATTENDANCE_STATUS_NEW";
	String FETCH_SXN_GRP_ACT_LIST = "FETCH_SXN_GRP_ACT_LIST";
	String FETCH_ACTIVITY_TYPES = "FETCH_ACTIVITY_TYPES";
	String FETCH_CAMPUSES_FOR_STAFF = "FETCH_CAMPUSES_FOR_STAFF";
	String LOGOUT = "LOGOUT";
	/**
	 * The value is "CLASS_SECTION_DETAILS_NEW", the same as CLASS_SECTION_DETAILS_NEW. The two
	 * names therefore select the same operation.
	 */
	String CLASS_SECTION_DETAILS = "CLASS_SECTION_DETAILS_NEW";
	String IMG_URL = "imgUrl";
	String STUDENT_ATTENDANCE_MODULE = "studentAttendanceModule";
	String FETCH_STUDENT_LIST_BY_TEACHER = "FETCH_STUDENT_LIST_BY_TEACHER";
	String FETCH_STUDENT_LIST_NEW = "FETCH_STUDENT_LIST_NEW";
	String FETCH_STUDENT_COMPLETE_PROFILE = "FETCH_STUDENT_COMPLETE_PROFILE";

	String HEADING="headings";
	String LOGIN_MODULE="loginModule";

	/**
	 * PARTICULAR_DATE and DATE both hold "date".
	 */
	String PARTICULAR_DATE="date";
	String SUBJECT_NAME="subjName";
	String TITLE ="title";
	String NOTI_HEADING="heading";

	String HOUSE_ID = "houseId";
	String ROOM_NO = "roomNo";

	String FULL_NAME = "fullName";
	String MIDDLE_NAME = "middleName";
	String FIRST_NAME = "firstName";
	String LAST_NAME = "lastName";

	/**
	 * The string ends in "?", so query parameters are appended straight after it without adding
	 * another separator.
	 */
	String MobileConnectURL = "http://203.0.113.10:8086/mobile_connect/LicensingServlet?";

	/**
	 * Same value as ReqPara.testId.
	 */
	String TEST_ID="testId";

	interface PlannerLoad{
		/**
		 * The values are 1, 2 and 5, not a contiguous range. Code should test against the named
		 * constants rather than assume the numbers in between exist.
		 */
		short PENDING = 1;
		short ACCEPT  = 2;
		short REJECT  = 5;
	}

	String FETCH_NOTIFICATION = "FETCH_NOTIFICATION";

	String STORE_GRP_LIST = "STORE_GRP_LIST";
	String STORE_ITEM_LIST = "STORE_ITEM_LIST";
	String STORE_REQUEST_INIT = "STORE_REQUEST_INIT";
	String STORE_REQUEST_LIST = "STORE_REQUEST_LIST";
	String STORE_REQUEST_DELETE = "STORE_REQUEST_DELETE";
	String STORE_REQUEST_SUBMIT = "STORE_REQUEST_SUBMIT";

	interface VehicleRequest{
		/**
		 * This group keeps its module code, "vehicleModule", next to the operation codes for that
		 * module, under one qualified name.
		 */
		String VEHICLE_REQUEST  = "vehicleModule";
		String SUBMIT_TRANSPORT_REQUEST = "SUBMIT_TRANSPORT_REQUEST" ;
		String FETCH_VEHICLE_AND_FUEL_TYPE_LIST = "FETCH_VEHICLE_AND_FUEL_TYPE_LIST";
		String FETCH_VEHICLE_REQUEST = "FETCH_VEHICLE_REQUEST";
		String VEHICLE_REQUEST_WITHDRAW = "VEHICLE_REQUEST_WITHDRAW";
		String FETCH_DRIVER_DETAIL = "FETCH_DRIVER_DETAIL";
		String APPLY_FOR_REIMBURSEMENT = "APPLY_FOR_REIMBURSEMENT";
	}
	interface GuestRequest{
		/**
		 * As with VehicleRequest, the module code "guestModule" sits beside its operation codes.
		 */
		String GUEST_REQUEST  = "guestModule";
		String FETCH_VISITOR_CATEGORY_LST = "FETCH_VISITOR_CATEGORY_LST";
		String FETCH_GUEST_ID_PROFF_LST = "FETCH_GUEST_ID_PROFF_LST";
		String FETCH_PAYEE_LST = "FETCH_PAYEE_LST";
		String FETCH_GUEST_HOUSE_LST = "FETCH_GUEST_HOUSE_LST";
		String FETCH_GUEST_HOUSE_DDL_LST = "FETCH_GUEST_HOUSE_DDL_LST";
		String BOOK_GUEST_HOUSE = "BOOK_GUEST_HOUSE";
		String FETCH_BOOKING_LST = "FETCH_BOOKING_LST";

	}

	interface HouseAllocation
	{
		/**
		 * This group holds operation codes only and has no module code of its own.
		 */
		String APPLY_FOR_HOUSE = "APPLY_FOR_HOUSE";
		String HOUSE_ALOTMENT_HISTORY = "HOUSE_ALOTMENT_HISTORY";
		String GET_HOUSES_TYPE = "GET_HOUSES_TYPE";
		String FETCH_ALL_HOUSE = "FETCH_ALL_HOUSE";
		String HOUSE_CHANGE_REQUEST = "HOUSE_CHANGE_REQUEST";
		String MEDICAL_DOCUMENTS_LIST = "MEDICAL_DOCUMENTS_LIST";

	}

	interface VenueRequest {
		/**
		 * The module code "venueModule" is grouped with its operations here.
		 */
		String VENUE_MODULE  = "venueModule";
		String VENUE_BOOKING_STATUS_LIST  = "VENUE_BOOKING_STATUS_LIST";
		String VENUE_BOOKING_FACILITIES_LIST = "VENUE_BOOKING_FACILITIES_LIST";
		String VENUE_BOOKING_REQUEST_LIST = "VENUE_BOOKING_REQUEST_LIST";
		String FETCH_VENUE_FOR_BUILDING = "FETCH_VENUE_FOR_BUILDING";
		String FETCH_BUILDING_FOR_VENUE = "FETCH_BUILDING_FOR_VENUE";
		String FETCH_FACILITES_FOR_VENUE = "FETCH_FACILITES_FOR_VENUE";
		String ADD_VENUE_REQUEST = "ADD_VENUE_REQUEST";
	}
	interface Stipend{
		/**
		 * These keys repeat values found elsewhere, such as "amount", "fromDate" and "remarks".
		 * Inside Stipend, FROM_DATE and REMARKS hide the outer fields of the same name.
		 */
		String AMOUNT = "amount";
		String FROM_DATE = "fromDate";
		String TILL_DATE = "tillDate";
		String REMARKS = "remarks";
	}
	interface Screens{
		/**
		 * The screen codes are four-character strings compared as text. They must be matched
		 * exactly and must not be parsed as numbers.
		 */
		String TIME_TABLE = "FFFN";
		String EXAMS_AND_RESULTS = "00F8";
		String STUDENT_MANAGEMENT = "00F5";
		String TRANSPORT_DETAILS = "0FFK";
		String PLACEMENT="00F4";
		String EVENT = "0618";
		String HOSTEL_DETAILS = "00GL";
		String PAYMENT_AND_DUES = "00FV";
		String LEARNING_TRIGGERS  = "FFFE";
		String LEAVES_AND_ATTENDANCE  = "00FA";

		/**
		 * The three display options are 1, 2 and 3 and are distinct values.
		 */
		short SHOW_BOTH = 3;
		short SHOW_ID = 1;
		short SHOW_Roll_NO = 2;
	}


	interface AddEditPlanner{
		/**
		 * The planner actions are numbered 1 to 4. They overlap numerically with other short
		 * groups such as LeaveStatus, so each must be compared only within its own group.
		 */
		short RESCHEDULE = 1;
		short SUBSTITUTE = 2;
		short CANCEL = 3;
		short ADD_LECTURE = 4;
	}

	interface FileCirculation{
		/**
		 * The value is the String "2", not a number. It must be compared with equals against a
		 * string, not with == against the int 2.
		 */
		String FILES_TO_PROCESS = "2";
	}

	interface LeaveStatus{
		/**
		 * The leave states run 1 to 4. Each state has one code, so a stored value identifies
		 * exactly one state.
		 */
		short APPLIED = 1;
		short RECOMMENDED = 2;
		short APPROVED = 3;
		short REJECTED = 4;
	}

	String UPDATE_STATUS = "UPDATE_STATUS";

	/**
	 * The project operations follow the upper snake case scheme, with each value equal to its
	 * field name.
	 */
	String PROJECT_REQUEST = "PROJECT_REQUEST";
	String PROJECT_SAVE = "PROJECT_SAVE";
	String PROJECT_CLOSING = "PROJECT_CLOSING";
	String PROJECT_CLOSING_REASON = "PROJECT_CLOSING_REASON";
	String PROJECT_STATUS_LIST = "PROJECT_STATUS_LIST";
	String PROJECT_FETCH = "PROJECT_FETCH";
	String PROJECT_DETAILS = "PROJECT_DETAILS";
	String PROJECT_TYPE_LIST = "PROJECT_TYPE_LIST";
	String GET_BOOK_CHAPTER_TOPIC = "GET_BOOK_CHAPTER_TOPIC";
	String PROJECT_APPROVE_REJECT_REQUEST = "PROJECT_APPROVE_REJECT_REQUEST";
	String PROJECT_FETCH_FOR_OWNER = "PROJECT_FETCH_FOR_OWNER";
	String PROJECT_FOR_FACULTY = "PROJECT_FOR_FACULTY";
	String FETCH_RECOMMENDATION_STAFF = "FETCH_RECOMMENDATION_STAFF";

	String UPDATE_RECOMMENDATION_STAFF = "UPDATE_RECOMMENDATION_STAFF";


	/**
	 * The file operations follow the same scheme, with each value equal to its field name.
	 */
	String GET_FILES = "GET_FILES";
	String GET_FILE_DETAIL= "GET_FILE_DETAIL";
	String GET_FILE_STATUS= "GET_FILE_STATUS";
	String UPDATE_FILE= "UPDATE_FILE";

	/**
	 * The final operation code, which also follows the same scheme and equals its field name.
	 */
	String FETCH_LEAVE_DATA = "FETCH_LEAVE_DATA";

}
