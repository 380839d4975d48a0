/*
 * Defines the shared vocabulary of the mobile student and staff features as constants. It holds
 * module identifiers, operation names, request and response keys, numeric status and type codes,
 * and the parameter names and fixed values for an online payment gateway. The interface has no
 * methods. Code either implements it or names its members directly, and string values must match
 * exactly wherever they are compared. Nested interfaces group related codes under their own
 * namespace, so members that share a name can carry different values depending on the interface
 * they come from.
 */
package com.torlevex.LSA_College.util.student;

import com.torlevex.LSA_College.system.common.LoginUtils;

/**
 * Every field here is implicitly public, static and final. A String initialized with a literal is
 * a compile-time constant, so the compiler copies its value into each class that uses it, and
 * changing a value means recompiling those classes too.
 */
public interface MobileConstants {

    /**
     * Values ending in Module are lower-camel module identifiers, while the upper-case values such
     * as FETCH_LEAVE_REASON name individual operations. The comparisons are case-sensitive, so
     * "loginModule" and "LoginModule" would not match.
     */
    String LOGIN_MODULE = "loginModule";
    String REASON = "reason";
    String FETCH_LEAVE_REASON = "FETCH_LEAVE_REASON";
    String REVERT_LEAVE = "REVERT_LEAVE";
    String STATUS = "Status";
    String APPLY_LEAVES = "APPLY_LEAVES";
    String APPLY_FOR_COMPANY = "APPLY_FOR_COMPANY";
    String UPLOAD_RESUME = "UPLOAD_RESUME";
    String WITHDRAW_FROM_PLACEMENT = "WITHDRAW_FROM_PLACEMENT";
    String REMOVE_RESUME = "REMOVE_RESUME";
    /**
     * FETCH_LEAVES_TYPE and FETCH_LEAVE_TYPE below are different strings, so they are separate
     * keys and one cannot stand in for the other.
     */
    String FETCH_LEAVES_TYPE = "FETCH_LEAVES_TYPE";
    String VIEW_LECTURE_PLAN = "VIEW_LECTURE_PLAN";
    String WITHDRAW_LEAVE = "WITHDRAW_LEAVE";
    String FETCH_LEAVE_DATA = "FETCH_LEAVE_DATA";
    String FETCH_PLACEMENT_COMPANIES = "FETCH_PLACEMENT_COMPANIES";
    String FETCH_PLACEMENT_ANNOUNCEMENTS = "FETCH_PLACEMENT_ANNOUNCEMENTS";
    String COMPANIES_LIST = "COMPANIES_LIST";
    String FETCH_STAGE_WISE_RESULTS = "FETCH_STAGE_WISE_RESULTS";
    String FETCH_CLASS_SECTION = "FETCH_CLASS_SECTION";
    String UPDATE_LEAVES = "UPDATE_LEAVES";
    String LEAVES_STATUS = "LEAVES_STATUS";
    String GET_COMPANY_DETAILS = "GET_COMPANY_DETAILS";
    String FETCH_LEAVE_BALANCES = "FETCH_LEAVE_BALANCES";
    String FETCH_LEAVE_TYPE  = "FETCH_LEAVE_TYPE";
    String FETCH_LEAVE_HISTORY = "FETCH_LEAVE_HISTORY";
    String FETCH_LEAVE_TYPE_AND_STATUS = "FETCH_LEAVE_TYPE_AND_STATUS";
    String FETCH_COMPANY_CATEGORIES = "FETCH_COMPANY_CATEGORIES";
    String FETCH_INTERESTED_COMPANIES = "FETCH_INTERESTED_COMPANIES";
    String FETCH_PROFILE_PIC = "FETCH_PROFILE_PIC";
    String UPDATE_INTERESTED_COMPANIES = "UPDATE_INTERESTED_COMPANIES";
    String FETCH_RECENTLY_CONTACTED_STUDENTS = "FETCH_RECENTLY_CONTACTED_STUDENTS";
    String FETCH_STUDENT_ADVANCED = "FETCH_STUDENT_ADVANCED";
    String FETCH_STUDENT_SUGGESTIONS = "FETCH_STUDENT_SUGGESTIONS";
    String FETCH_STUDENT = "FETCH_STUDENT";
    String FETCH_CLASS_SECTION_BY_STAFF = "FETCH_CLASS_SECTION_BY_STAFF";
    String FETCH_FRESH_NOTIFICATIONS = "FETCH_FRESH_NOTIFICATIONS";
    String FETCH_FRESH_NOTIFICATIONS_STAFF = "FETCH_FRESH_NOTIFICATIONS_STAFF";
    String FETCH_NEW_NOTIFICATIONS = "FETCH_NEW_NOTIFICATIONS";
    String FETCH_USER_ALERTS = "FETCH_USER_ALERTS";
    String VERIFY_USER_CREDENTIALS = "VERIFY_USER_CREDENTIALS";
    String FETCH_COMPLETE_PROFILE = "FETCH_COMPLETE_PROFILE";
    String FETCH_BRIEF_PROFILE = "FETCH_BRIEF_PROFILE";
    String FETCH_TERMS = "FETCH_TERMS";
    String HEADING = "headings";
    String PASSWORD = "PASSWORD_PLACEHOLDER";
    String STUDENT_PROFILE_MODULE = "studentProfileModule";
    String STUDENT_PERFORMANCE_MODULE = "studentPerformanceModule";
    String NOTIFICATION_MODULE = "notificationModule";
    String STUDENT_LEAVES_MODULE = "studentLeaveModule";
    String STUDENT_TIMETABLE_MODULE = "studentTimeTableModule";
    String STUDENT_SEARCH_MODULE ="studentSearchModule";
    String CLASS_SXN = "classSxn";
    /**
     * MODULE_ID and OPERATION_ID, further down, are key names whose values are the module and
     * operation strings defined in this interface.
     */
    String MODULE_ID = "moduleId";
    String FETCH_SUBJECTS = "FETCH_SUBJECTS";
    String SUBJECT = "subject";
    String DESCRIPTION = "description";
    String FETCH_HOSTEL_LIST = "FETCH_HOSTEL_LIST";
    String IS_NEW_FEE_USED = "IS_NEW_FEE_USED";
    String FETCH_URGENT_MESSAGE = " FETCH_URGENT_MESSAGE";
    String FETCH_TEACHERS_CLASSES = "FETCH_TEACHERS_CLASSES";
    String STUDENT_DOWNLOAD_MODULE = "studentDownloadModule";
    String ATTENDANCE_MODULE = "attendanceModule";
    String MARKS_MODULE = "marksModule";
    String FETCH_ATTENDANCE_TYPE = "FETCH_ATTENDANCE_TYPE" ;
    String FETCH_ATTENDANCE = "FETCH_ATTENDANCE";
    String OVERALL_ATTENDANCE = "OVERALL_ATTENDANCE";
    String FETCH_SPECIFIC_SUBJECT_ATTENDANCE = "FETCH_SPECIFIC_SUBJECT_ATTENDANCE";
    String UPDATE_ATTENDANCE = "UPDATE_ATTENDANCE";
    /**
     * The value "date" does not follow the constant name, so code that builds or reads this key
     * must use the constant rather than its name.
     */
    String PARTICULAR_DATE = "date";
    String CLASS_ID = "classId";
    String LEAVES_MODULE = "leavesModule";
    String STUDENT_ATTENDANCE_MODULE = "studentAttendanceModule";
    String CLASS_SECTION_MODULE = "classSectionModule";
    String CLG_STU_SEARCH_MODULE = "clgStudentSearchModule";
    String TEACHERS_CLASSES_MODULE = "teachersClassesModule";
    /**
     * Three subject keys exist with distinct values: SUBJECTID is "subjectId", SUB_ID is "subId"
     * and SUBJECT is "subject". A lookup that uses the wrong one finds nothing.
     */
    String SUBJECTID = "subjectId";
    String UPDATE_MARKS = "UPDATE_MARKS";
    String CONCESSION_DOC = "CONCESSION_DOC";
    String APPLY_FOR_NEW_CONCESSION = "APPLY_FOR_NEW_CONCESSION";
    String FETCH_MARKS = "FETCH_MARKS";
    String TERM_ID = "termId";
    String STAFF_PROFILE_MODULE = "staffProfileModule";
    String BRIEF_TIME_TABLE = "BRIEF_TIME_TABLE";
    String STUDENT_PLACEMENT_MODULE = "studentPlacementModule";
    String ADD_EVENT = "ADD_EVENT";
    String CALENDER_MODULE = "calenderModule";
    String FETCH_AGGREGATE_RESULTS = "FETCH_AGGREGATE_RESULTS";
    String FETCH_DETAILED_RESULT = "FETCH_DETAILED_RESULT";
    String TIMETABLE_MODULE = "timeTableModule";
    String FETCH_ALL_ASSIGNMENT = "FETCH_ALL_ASSIGNMENT";
    String FETCH_STUDENT_PAYMENT_DETAILS = "FETCH_STUDENT_PAYMENT_DETAILS";
    String FETCH_WEEKLY_TIMETABLE = "FETCH_WEEKLY_TIMETABLE";
    String FETCH_ASSGN_FOR_COURSE="FETCH_ASSGN_FOR_COURSE";
    String NEWS_FEED_MODULE = "newsFeedModule";
    String FETCH_NEWS_FEED = "FETCH_NEWS_FEED";
    String POST_MESSAGE = "POST_MESSAGE";
    String FETCH_NOTIFICATION_DATA = "FETCH_NOTIFICATION_DATA";
    String FETCH_NOTIFICATION = "FETCH_NOTIFICATION";
    String FETCH_STUDY_MATERIAL_URL = "FETCH_STUDY_MATERIAL_URL";
    String FETCH_TEST_DETAILS = "FETCH_TEST_DETAILS";
    String FETCH_EXAM_LIST_STU = "FETCH_EXAM_LIST_STU";
    String FETCH_SEATING_PLAN = "FETCH_SEATING_PLAN";
    String STUDENT_COURSE_VIEW = "STUDENT_COURSE_VIEW";
    String FETCH_EVENT = "FETCH_EVENT";
    String FETCH_EVENT_DETAIL = "FETCH_EVENT_DETAIL";
    String LECTURE_PLAN = "LECTURE_PLAN";
    String REGISTER_FOR_EVENT = "REGISTER_FOR_EVENT";
    String IS_ONLY_APPEARING = "isOnlyAppearing";
    String FETCH_FINAL_RESULTS = "FETCH_FINAL_RESULTS";
    String FETCH_STUDENT_INSTALLMENTS = "FETCH_STUDENT_INSTALLMENTS";
    String HOSTEL_ADHOC_FACILITY_PLACE_REQUEST = "HOSTEL_ADHOC_FACILITY_PLACE_REQUEST";
    String HOSTEL_ADHOC_FACILITY_CANCEL_REQUEST = "HOSTEL_ADHOC_FACILITY_CANCEL_REQUEST";


    /**
     * NAVIGATOR is the key, and STAFF = 1 or STUDENT = 2 are the two values it can hold to choose
     * between the staff and student screens.
     */
    interface PROJECT_SCREEN_NAVIGATOR {
        String NAVIGATOR = "NAVIGATOR";
        int STAFF = 1, STUDENT = 2;
    }

    /**
     * Inside this nested interface, SUBJECT and DESCRIPTION shadow the outer fields of the same
     * name. Their values happen to be equal to the outer ones, so either reference yields the same
     * string.
     */
    interface NOTIFICATION {
        String UPLOAD_DATE = "uploadDate";
        String TITLE = "title";
        String SUBJECT = "subject";
        String DESCRIPTION = "description";
    }

    String COURSE_DETAILS = "COURSE_DETAILS";
    String STAGE_ID = "stageId";
    String SEMESTER = "semester";

    /**
     * Leave states are the numbers 1 through 7 with no gaps. Code compares stored statuses to
     * these exact ints, so renumbering any of them changes how existing records are read.
     */
    interface LeaveStatus {
        int LEAVE_APPLIED = 1, LEAVE_RECOMMENDED = 2, LEAVE_APPROVED = 3, LEAVE_REJECTED = 4, LEAVE_CANCELLED = 5,
                LEAVE_SUBMITTED = 6, LEAVE_PARTIAL_CANCELLED = 7;
    }

    String DETAIL = "details";
    String CODE = "code";
    String EDIT_PROFILE = "EDIT_PROFILE";
    String SEMESTER_NO = "semesterNo";
    String FIRST_NAME = "firstName";
    String FETCH_PARTICULAR_DATE_TIMETABLE = "FETCH_PARTICULAR_DATE_TIMETABLE";
    String VALUE = "value";
    String LABEL = "label";
    /**
     * Several keys from here to COUNTRY contain spaces or capitals, such as "Email Id" and "Father
     * MobileNo". They cannot be derived from the constant names and must be copied exactly.
     */
    String MOBILE_NO = "MobileNo";
    String EMAIL_ID = "Email Id";
    String DATE = "07-11-2013";
    String SCORE_OBTAINED = "Score Obtained";
    String BILL_TYPE = "BILL_TYPE";
    String SUB_CODE = "subCode";
    String DOB = "DOB";
    String MAX_SCORE = "Max Score";
    String FMOBILE_NO = "Father MobileNo";
    String MMOBILE_NO = "Mother MobileNo";
    String ADDRESS = "Address";
    String STATE = "State";
    String SUBJECT_NAME = "subjName";
    String STUDENT_NAME = "studentName";
    String FROM_DATE = "fromDate";
    String TO_DATE = "toDate";
    String RECEIPT_NO = "receiptNo";
    String ROLLNO = "RollNo";
    String CITY = "City";
    String COUNTRY = "Country";
    String GENERATE_PAYMENT_REPORT = "GENERATE_PAYMENT_REPORT";
    String ACD_YR_JOIN = "Academic Year Joined";
    String MOTHER_NAME = "Mother Name";
    String NAME = "Name";
    String FATHER_NAME = "Father Name";
    String SESSION = "session";
    String PARENT_SUB_ID = "parentSubId";
    String USERNAME = "100";
    String OPERATION_ID = "operationId";
    /**
     * The outer STUDENT_ID is "studentId", while Fee.STUDENT_ID is "STUDENT_ID". An unqualified
     * reference inside Fee resolves to the Fee value.
     */
    String STUDENT_ID = "studentId";
    String FEES_DETAILS = "FEES_DETAILS";
    String FEE_PAYMENT_MODULE = "feePaymentModule";
    String UPLOAD_ASSIGNMENT_SOLU = "UPLOAD_ASSIGNMENT_SOLU";
    String FETCH_MESS_FEE_DETAILS = "FETCH_MESS_FEE_DETAILS";
    String DOWNLOAD_RECIEPT = "DOWNLOAD_RECIEPT";
    String FETCH_STUDENT_INSTALLMENT_DTLS = "FETCH_STUDENT_INSTALLMENT_DTLS";
    String SUB_ID = "subId";
    String FEE_PAY = "FEE_PAY";
    /**
     * The value is the short form "sxnId", matching the spelling of CLASS_SXN rather than the
     * constant name.
     */
    String SECTION_ID = "sxnId";
    String HOSTEL_ADHOC_FACILITY_FETCH_HEADS = "HOSTEL_ADHOC_FACILITY_FETCH_HEADS";
    String HOSTEL_ADHOC_FACILITY_FETCH_SUBHEADS = "HOSTEL_ADHOC_FACILITY_FETCH_SUBHEADS";
    String HOSTEL_ADHOC_FACILITY_FETCH_SUBHEAD_RULE = "HOSTEL_ADHOC_FACILITY_FETCH_SUBHEAD_RULE";
    String LEAVE_TYPE = "leaveType";
    String RESUME_DETAILS = "RESUME_DETAILS";
    String HOSTEL_ADHOC_FACILITY_FETCH_FETCH_PREV_REQUEST = "HOSTEL_ADHOC_FACILITY_FETCH_FETCH_PREV_REQUEST";

    /**
     * Payment keys are upper-case names, kept apart from the lower-camel keys above. BILL_TYPE
     * here has the same value as the outer BILL_TYPE, but the lower-case billType near the end is
     * a different string.
     */
    interface Fee {
        String TXN_AMOUNT = "TXN_AMOUNT";
        String INST_ID = "INST_ID";
        String SUB_HEAD_ID = "SUB_HEAD_ID";
        String HEAD_ID = "HEAD_ID";
        String SERIAL_ID = "SERIAL_ID";
        /**
         * Despite the SERVLET suffix, the value names a JSP page.
         */
        String ONLINE_PAYMENT_SERVLET = "onlinePayment.jsp";
        String CURRENCY = "CURRENCY";
        String CURRENCY_TYPE = "CURRENCY_TYPE";
        String STUDENT_ID = "STUDENT_ID";
        String GATEWAY_ID = "GATEWAY_ID";
        String PAYMENT_REQUEST_MODEL = "PAYMENT_REQUEST_MODEL";
        String REGISTRATION_FOR = "REGISTRATION_FOR";
        String BOUNCE_CHQ_FINE_AMOUNT = "BOUNCE_CHQ_FINE_AMOUNT";
        String LATE_FINE_AMOUNT = "LATE_FINE_AMOUNT";
        String BILL_TYPE = "BILL_TYPE";
    }

    /**
     * Holds fixed values sent to the payment gateway. Each member pairs by name with a member of
     * AvenuesParams, which supplies the parameter key: for example, AvenuesParams.CURRENCY gives
     * "currency" and AvenuesParamsValue.CURRENCY gives "INR".
     */
    interface AvenuesParamsValue {
        String ACCESS_CODE = "ACCESS_CODE_PLACEHOLDER";
        String CURRENCY = "INR";
        String LANGUAGE = "en";
        String REDIRECT_URL = "203.0.113.10:8880/College_LSUI5/PaymentServlet?";
        String MERCHANT_ID = "MERCHANT_ID_PLACEHOLDER";
        String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";
        /**
         * These two URLs are built by concatenating LoginUtils.URL, so their text follows that
         * base value. Changing the base address changes both URLs without any edit here.
         */
        String RSA_KEY_URL = LoginUtils.URL + "/ccavenue/GetRSA.jsp";
        String CANCEL_URL =LoginUtils.URL + "/paymentG/ccavResponseHandler.jsp";
    }

    /**
     * Contains only parameter names in snake_case. The matching values come from
     * AvenuesParamsValue, from Fee fields, or from data supplied at run time for order, amount,
     * billing and delivery.
     */
    interface AvenuesParams {
        String ACCESS_CODE = "access_code";
        String MERCHANT_ID = "merchant_id";
        String ORDER_ID = "order_id";
        String REDIRECT_URL = "redirect_url";
        String CANCEL_URL = "cancel_url";
        String RSA_KEY_URL = "rsa_key_url";
        String CURRENCY = "currency";
        String AMOUNT = "amount";

        String LANGUAGE = "language";
        String BILLING_NAME = "billing_name";
        String BILLING_ADDRESS = "billing_address";
        String BILLING_CITY = "billing_city";
        String BILLING_STATE = "billing_state";
        String BILLING_ZIP = "billing_zip";
        String BILLING_COUNTRY = "billing_country";
        String BILLING_TEL = "billing_tel";
        String BILLING_EMAIL = "billing_email";

        String DELIVERY_NAME = "delivery_name";
        String DELIVERY_ADDRESS = "delivery_address";
        String DELIVERY_CITY = "delivery_city";
        String DELIVERY_STATE = "delivery_state";
        String DELIVERY_ZIP = "delivery_zip";
        String DELIVERY_COUNTRY = "delivery_country";
        String DELIVERY_TEL = "delivery_tel";
        /**
         * ENC_VAL has no counterpart in AvenuesParamsValue, so its value has to come from
         * elsewhere.
         */
        String ENC_VAL = "enc_val";
    }

    /**
     * Codes are shorts: 0 means individual and 1 means team. A short field left at its default of
     * 0 reads as individual.
     */
    interface ParticipationType {
        short individual = 0, team = 1;
    }

    /**
     * The two codes are 2 and 3, so a default 0 matches neither state and has to be treated as
     * unknown by whatever reads it.
     */
    interface HostelAvailing {
        short availingHostel = 2, notAvailingHostel = 3;
    }

    /**
     * Each purpose has a distinct short, listed from 13 down to 1 and then NORMAL = 0. A short
     * left at its default therefore reads as NORMAL, and adding a new purpose needs a number none
     * of these use, such as 14.
     */
    interface ONLINE_FEE_REGISTRATION_FOR {
        short NORMAL = 0, ADHOC_DUES = 13, REC_REGISTRATION_FEES = 12, MESS_FEE_PAYMENT = 11, SUBJECT_REPEAT_REGISTRATION = 10,
                ALUMNI_DONATION = 9, ADMISSION_FEE_PAYMENT = 8, FEE_V3 = 7, ADMISSIONS_REGISTRATION = 6,
                EVENT_REGISTRATION = 5, SUBJECT_REAPPEAR_REGISTRATION = 4, SUBJECT_REGISTRATION = 3, RE_EVAL_REGISTRATION = 2, EXAM_REGISTRATION = 1;

    }

    /**
     * Keys for each participant entry are prefixed with p, which keeps them apart from the student
     * and event keys in the outer interface.
     */
    interface Participants {
        String pId = "pId";
        String pName = "pName";
        String pEmailId = "pEmailId";
        String pContactFlag = "pContactFlag";
        String pContact = "pContact";
    }

    String ROOM_NO = "roomNo";
    /**
     * The value stored under this key is expected to be one of the HostelAvailing codes, 2 or 3.
     */
    String isAvailingHostel = "isAvailingHostel";
    String FETCH_CONCESSION_LIST_FOR_STUDENT = "FETCH_CONCESSION_LIST_FOR_STUDENT";
    /**
     * From here on, most constants are named exactly like their lower-camel values, so the name
     * and the key text are the same string.
     */
    String eventName = "eventName";
    String eventDuratn = "eventDuratn";
    String eventId = "eventId";
    String eventSerial = "eventSerial";
    String participationType = "participationType";
    String participantsData = "participantsData";
    String revisionNo = "revisionNo";
    String txnDate = "txnDate";
    String instlNo = "instlNo";
    String serialNo = "serialNo";
    String GET_HALL_TICKET = "GET_HALL_TICKET";
    String mothersFName = "mothersFName";
    String mothersLName = "mothersLName";
    String schlrshpDetails = "schlrshpDetails";
    String mothersMName = "mothersMName";
    String stuPinCode = "stuPinCode";
    String hostelRoomNo = "hostelRoomNo";
    String schlrshpAmount = "schlrshpAmount";
    String stuDob = "stuDob";
    String fathersMName = "fathersMName";
    String schlrshpName = "schlrshpName";
    String stuFName = "stuFName";
    String stuMobileNo = "stuMobileNo";
    String stuMName = "stuMName";
    String fathersFName = "fathersFName";
    String stuAddress = "stuAddress";
    String emailId = "emailId";
    String hostelId = "hostelId";
    String fathersLName = "fathersLName";
    String teamName = "teamName";
    /**
     * billType is "billType", distinct from BILL_TYPE and Fee.BILL_TYPE, which are both
     * "BILL_TYPE". Which one to use depends on the key the other side reads.
     */
    String billType = "billType";
    String stuLName = "stuLName";

}
