/*
 * Holds the app's shared constant values as fields of one interface and its nested interfaces,
 * grouped by screen or feature. Most values are string keys, user-facing message text, date
 * patterns and small short or int codes for types and statuses. There are no methods and no
 * mutable state, so other code reads these by qualified name, such as Login.userId, or by
 * implementing the interface. String literals and primitive constants are compile-time constants,
 * so javac copies their values into each class that uses them, and a changed value only takes
 * effect once those classes are recompiled.
 */
package com.torlevex.LSA_College.util.common;

/**
 * Interface fields carry no modifiers yet are still public, static and final, and nested
 * interfaces are implicitly static members, so no value here can be reassigned and none needs an
 * instance. A class that implements this interface sees the top-level names unqualified, while
 * names inside nested groups still need their group prefix.
 */
public interface CommonConstants {

    /**
     * Compare runtime text against these strings with equals. The == operator is only reliable
     * between two constants, because the JVM interns those literals, and it fails for strings
     * built or read at runtime.
     */
    String Submit = "Submit";
    String Save = "Save";
    String Please_wait = "Please wait...";
    String Enter_Both_Entry = "Enter Both Entry......";
    String MIME_TYPE = "MIME-TYPE";
    String NotFound = "Not Found";
    String Flag = "flag";
    String keyValue = "keyValue";
    String PRIMARY_KEY_PROPERTIES = "primary_key.properties";
    /**
     * The trailing '#' leaves room for a counter: concatenating 1 gives "ImageAsyncTask #1".
     */
    String ImageAsyncTask = "ImageAsyncTask #";
    /**
     * The five length limits are declared out of order. By value they run shortLength 50,
     * largeLength 100, xLargeLength 150, xxLargeLength 200 and xxxLargeLength 250, rising in steps
     * of 50. As shorts they widen to int silently, and even their sum of 750 stays far below the
     * short maximum of 32767.
     */
    short xxxLargeLength = 250;
    short xxLargeLength = 200;
    short largeLength = 100;
    short xLargeLength = 150;
    short shortLength = 50;
    String BlankString = "";
    /**
     * Msg and msg on the next group of lines differ only in case, so they are two distinct keys,
     * since string matching is case-sensitive.
     */
    String Msg = "Msg";
    String s = "s";
    String Enter_Subject_Detail_First = "Enter Subject and Detail First......";
    String Coming_Soon = "Coming Soon";
    String Nothing_To_Show = "Nothing To Show";
    String value = "value";
    /**
     * space is one blank character for joining words, e.g. first + space + last.
     */
    String space = " ";
    String Not_Data = "Not Data";
    String label = "label";
    /**
     * Each value from events through limit is exactly its own constant name in lower case.
     */
    String events = "events";
    String marks = "marks";
    String notice = "notice";
    String profile = "profile";
    String home = "home";
    String stud = "stud";
    String cal = "cal";
    String msg = "msg";
    String sign = "sign";
    String details = "details";
    String activate = "activate";
    String payslip = "payslip";
    String time = "time";
    String attend = "attend";
    /**
     * DatesAndLeaves.limit holds the same text. Inside a class that implements CommonConstants, an
     * unqualified limit means this top-level field.
     */
    String limit = "limit";
    String REQUEST_TYPE = "requestType";
    String IS_SELF_PROFILE = "isSelfProfile";
    String Parent = "Parent";
    String Principal = "Principal";
    String No = "No";
    String More = "More";
    String Less = "Less";
    String CountDownToHomeScreen = "CountDownToHomeScreen";
    String VERIFY = "verify";

    String FREE = "FREE";

    String screenObj = "screenObj";
    String English = "English";
    /**
     * USE_OTP_FOR_STAFF and CAN_LOGIN_WITH_OLDER_VERSION hold their own names as values, the same
     * convention every IN_APP_MODULE entry follows.
     */
    String USE_OTP_FOR_STAFF = "USE_OTP_FOR_STAFF";
    String personId = "personId";
    String idType = "idType";
    String CAN_LOGIN_WITH_OLDER_VERSION = "CAN_LOGIN_WITH_OLDER_VERSION";
    String StudentString = "Student";
    String studentId = "studentId";

    String studentName = "studentName";

    /**
     * The values are lower-case, matching what Boolean.toString produces. Boolean.parseBoolean
     * reads them back, ignoring case, and yields false for any text other than "true", including
     * null.
     */
    interface True_False {


        String TRUE = "true";
        String FALSE = "false";
    }

    /**
     * The codes 1 to 6 are distinct, so all six can be case labels in one switch over a short.
     * LECTURE, LAB and TUTORIAL carry the same numbers as ScheduleAct, which is int. Comparing a
     * short with an int widens the short, so LecturePlanType.LAB == ScheduleAct.LAB is true.
     */
    interface LecturePlanType {
        short LECTURE = 1;

        short LAB = 2;

        short TUTORIAL = 3;

        short TOTAL = 4;

        short ALL = 5;

        short LECT_PLUS_TUT = 6;
    }

    /**
     * CLASS_ID_INDEX here is "index", while Attendence.CLASS_ID_INDEX is "CLASS_ID_INDEX". The
     * same field name therefore gives a different key depending on the group it is read from.
     */
    interface Classes {

        String CLASS_ID = "cls_id";

        String CLASS_SECTION_ID = "class_section_id";
        String CLASS_ID_INDEX = "index";

        String DATE = "date";

        String ATTENDANCE_DTO = "attendanceDTO";

        String CLASS_NAME = "className";
    }

    /**
     * Digits are kept as strings, not numbers, so they serve text comparison and concatenation.
     * For example, ZERO + DotZero gives "0.0", equal to ZERO_Dot_Zero. Declaration order is not
     * numeric order.
     */
    interface Count {
        String FIVE = "5";
        String THREE = "3";

        String ZERO = "0";
        String ZERO_Dot_Zero = "0.0";


        String ONE = "1";
        String TWO = "2";

        String NINE = "9";
        String FOUR = "4";

        String SIX = "6";



        String SEVEN = "7";
        String EIGHT = "8";


        /**
         * Ordinal suffixes join onto the digit strings above: ONE + st gives "1st", TWO + nd
         * "2nd", THREE + rd "3rd" and FOUR + th "4th". The caller must choose the suffix, since
         * nothing here maps a number to one.
         */
        String st = "st";
        String rd = "rd";
        String th = "th";
        String nd = "nd";

        String DotZero = ".0";
    }

    /**
     * These ints repeat LecturePlanType's first three codes; only the type differs.
     */
    interface ScheduleAct {
        int LECTURE = 1;
        int LAB = 2;
        int TUTORIAL = 3;
    }

    interface Days {
        /**
         * Java identifiers can't hold an apostrophe, so the names use an underscore where the
         * values have one.
         */
        String Today_s = "Today's";
        String Upcoming = "Upcoming";
        String Previous = "Previous";
        String Tomorrow_s = "Tomorrow's";
    }

    interface Months {

        /**
         * Months come in three spellings: upper-case abbreviations (JAN), title-case abbreviations
         * (Jan) and a few full names (January, June, July). equals treats each spelling as
         * different text, so matching input needs the exact form or equalsIgnoreCase.
         */
        String JAN = "JAN";
        String FEB = "FEB";
        String MAR = "MAR";
        String APR = "APR";
        String MAY = "MAY";
        String July = "July";
        String January = "January";
        String June = "June";
        String Oct = "Oct";
        String Sep = "Sep";
        String Aug = "Aug";

        String Jan = "Jan";

        String Feb = "Feb";
        String Mar = "Mar";
        String Apr = "Apr";
        String May = "May";

        String JUN = "JUN";
        String JUL = "JUL";


        String AUG = "AUG";
        String SEP = "SEP";

        String OCT = "OCT";

        String NOV = "NOV";


        String Nov = "Nov";
        String Dec = "Dec";
        String DEC = "DEC";

        /**
         * isCurrMonth and hasUnmarkedAttendance are keys, not month names, even though they sit in
         * this group.
         */
        String isCurrMonth = "isCurrMonth";

        String hasUnmarkedAttendance = "hasUnmarkedAttendance";

    }


    /**
     * Declared out of week order. Nothing here gives the days a sequence, so code that needs one
     * must supply it.
     */
    interface Weekdays {
        String MON = "MON";
        String WED = "WED";
        String TUE = "TUE";
        String SUN = "SUN";
        String THU = "THU";
        String FRI = "FRI";
        String SAT = "SAT";

    }

    interface Result {
        String PASS = "PASS";
        String FAIL = "FAIL";
    }

    interface DatesAndLeaves {
        /**
         * Several labels are built from other constants. Count.ZERO_Dot_Zero + _Days equals
         * Zero_zero_Days ("0.0 Days"), and Count.ZERO + _Days equals ZeroDays. Because _Days
         * begins with a space, "2.5" + _Days gives "2.5 Days".
         */
        String Zero_zero_Days = "0.0 Days";
        String _Days = " Days";
        /**
         * From and Reason_ end in a colon and a space, ready for a value to follow. Reason is the
         * bare word, and Days ends in a colon with no space.
         */
        String From = "From: ";
        String Reason_ = "Reason: ";
        String Reason = "Reason";
        String Select_Date = "Select Date";
        String Select_From_Date = "Select From Date";
        String Select_To_Date = "Select To Date";
        String Select_Reason = "Select Reason";
        String Adjust_Your_Leaves_Properly = "Adjust Your Leaves Properly";
        String Adjust_Your_Leave_Type_Properly = "Adjust Your Leave Type Properly";
        String ZeroDays = "0 Days";
        String Days = "Days:";

        /**
         * __PM and __AM start with two spaces, so appending one to a time string leaves a
         * two-space gap before the marker.
         */
        String __PM = "  PM";
        String __AM = "  AM";

        String Add_leave_Type = "Add leave Type";

        String LeaveType = "LeaveType";
        String Date_Applied_ = "Date Applied: ";


        String day_seems_to_be_holiday = "That day seems to be a holiday,so no time table found !!!";
        String FromDateShouldBefore = "From date should be before To  !";
        /**
         * If passed to java.text.SimpleDateFormat, these patterns read as follows. dd is a
         * two-digit day and MM a two-digit month number, while MMM is a short month name. yy and
         * yyyy are the year in two or four digits, EEE is a short day name, HH is the hour 0-23,
         * mm is minutes, ss is seconds and zzz is a zone name. Letter case matters: mm means
         * minutes, MM means month.
         */
        String SimpleDateFormat = "dd-MM-yyyy";
        String DATE_FORMAT = "dd/MM/yyyy";
        String dateformat2 = "MMM dd,yyyy";
        String dateformat3 = "yyyy-MM-dd";
        /**
         * This is the layout java.util.Date.toString() prints, which always uses English day and
         * month names. A SimpleDateFormat built with a non-English default locale expects other
         * names, so parsing that text needs an English locale.
         */
        String SimpleDateFormat1 = "EEE MMM dd HH:mm:ss zzz yyyy";
        /**
         * dateformat2 and dateformat5 differ only by the space after the comma, so they print
         * different text for the same date.
         */
        String dateformat5 = "MMM dd, yyyy";
        String dateformat4 = "dd-MMM-yy";

        String SHORT_LEAVE = "shortLeave";
        String toDate = "toDate";

        String dateApplied = "dateApplied";
        String limit = "limit";
        String contactAsPerRcd = "contactAsPerRcd";
        String addressAsPerRcd = "addressAsPerRcd";
        String withdraw = "withdraw";
        /**
         * leavType's value is "lvType" and leaveAvailable's is "lvAvlbl". Where a name doesn't
         * equal its key, search by the value when tracing where the key is read.
         */
        String leavType = "lvType";
        String numLvDays = "numLvDays";
        String attachmentInfo = "attachmentInfo";
        String canWithdraw = "canWithdraw";


        /**
         * END_DATE ("endDate") and toDate ("toDate") are different keys and are not
         * interchangeable.
         */
        String END_DATE = "endDate";
        String NUM_DAYS_ON_LEAVE = "numDaysOnLeave";
        String STATUS = "status";
        String LOAD_SHARING = "loadSharing";
        String ADD_INFO = "addInfo";
        String ADDRESS_AVAILABLE = "addressAvailable";
        String CONTACT_NUM = "contactNum";
        String DATE_OF_APPLICATION = "dateOfApplication";
        String REC_BY = "recBy";
        String APPROVED_BY = "approvedBy";
        String REC_REMARKS = "recRemarks";
        String APPROVAL_REMARKS = "approvalRemarks";
        /**
         * halfDayFirst and halfDayLast are two separate keys, one for each half-day flag.
         */
        String halfDayFirst = "halfDayFirst";
        String halfDayLast = "halfDayLast";
         String REMARKS = "remarks";
        String VISIT_HOME = "visitHome";


        String serialNo = "serialNo";
        String leaveTypeNumDaysMap = "leaveTypeNumDaysMap";
        String leaves = "leaves";
        String LTA_APPLIED = "ltaApplied";
        String leaveTypeStr = "leaveTypeStr";
        String reasonId = "reasonId";
        String reasonStr = "reasonStr";
        String leaveAvailable = "lvAvlbl";
        String fromDate = "fromDate";
    }


    interface Assignments {
        //List types
        int LIST_ALL = 3;
        /**
         * The list-type codes (SOLVED 1, NOT_SOLVED 2, ALL 3) use the same numbers as the tab
         * codes below (SUBMITTED 1, NOT_SUBMITTED 2, ALL 3). LIST_TYPE and STATUS are the keys
         * under which those codes are passed.
         */
        int LIST_SOLVED = 1;
        int LIST_NOT_SOLVED = 2;
        String LIST_TYPE = "listType";

        //Tab types
        String STATUS = "status";
        int ALL = 3;
        int NOT_SUBMITTED = 2;
        int SUBMITTED = 1;
        //Constants
        String ASSIGNMENT = "assignment";

        String ASSIGNMENT_NO = "assignmentNo";

        String MAX_MARKS = "maxMarks";
        String SUBMISSION_DATE = "submissionDate";
        String MARKS = "marks";
        String TOTAL_SOL = "totalSol";  //No. of students who has solved the assignment i.e. no. of submissions
        /**
         * TOTAL_STUDENTS's value is only "total", so it collides with any other "total" key in the
         * same map.
         */
        String TOTAL_STUDENTS = "total";
        String STUDENT_NAME = "studentName";
        String DUE_DATE = "lastDaySubmitDate";//last submit date
        String NO_SOLUTIONS = "solutions";
        String UPLOAD_DATE = "upload_date";//assignment upload date
        /**
         * "studentID" differs in case from the top-level studentId ("studentId"), so the two are
         * distinct keys.
         */
        String STUDENT_ID = "studentID";
        String STU_BASIC_INFO_DTO = "studentBasicInfoDTO";
        String RESOURCE_DTO = "resourceDTO";
        String ASSINGMENT_UPLOAD_DATE = "resourceUpldDate"; // assignment uploaded date
        String ASSIGNMENT_TITLE = "resourceTitle";//assignment name
        String ASSIGNMENT_ID = "resourceId";// assignment id
        String SECTION_STRENGTH = "sectionStrength";//total students
        String SUBMISSION_DTO = "submissionDTO";
        String RESOURCE_STATUS = "resourceStatus";
        /**
         * The review status codes run UNCHECKED 1, REJECTED 2, REDO 3, ACCEPTED 4 and RESUBMITTED
         * 5. Each is paired with an _S label equal to its own name. Nothing here maps a code to
         * its label, so the pairs must be kept in step by hand.
         */
        int UNCHECKED = 1;
        String UNCHECKED_S = "UNCHECKED";
        int ACCEPTED = 4;
        String ACCEPTED_S = "ACCEPTED";
        int REJECTED = 2;
        String REJECTED_S = "REJECTED";
        int REDO = 3;
        String REDO_S = "REDO";
        int RESUBMITTED = 5;
        String RESUBMITTED_S = "RESUBMITTED";
        /**
         * REMARKS maps to "description", not to "remarks" as DatesAndLeaves.REMARKS and
         * LecturePlan.remarks do.
         */
        String REMARKS = "description";
        String OBJ = "obj";
        String DISTNCT_SOL_COUNT = "distinctStudentTotalSol";

        /**
         * ASSIGNED_ON repeats the value of ASSINGMENT_UPLOAD_DATE and
         * LearningTriggers.RESOURCE_UPLOAD_DATE, so all three name the same key.
         */
        String ASSIGNED_ON = "resourceUpldDate";
        String DOWNLOAD_LINK = "down_link";
        String ASSIGNMENT_SOLU = "assignmentSolution";
        String subjNm = "subjNm";
        String lastSubmtnDt = "lastSubmtnDt";
        String LATE_SUBMIT_COUNT = "lateSubmitCount";
    }

    /**
     * Each value is a property name in exact lower camel case. A name-based lookup, such as
     * Android's ObjectAnimator, matches on this spelling, so the value's case matters even where
     * the field name is capitalised, as with RotationX.
     */
    interface Animation {
        String scaleX = "scaleX";
        String scaleY = "scaleY";
        String translationX = "translationX";
        String translationY = "translationY";
        String RotationX = "rotationX";
        String RotationY = "rotationY";
        String alpha = "alpha";
    }

    /**
     * Staff details page
     */
    interface Staff {
        String officePhoneNo = "officePhoneNo";
        String panNo = "panNo";
        String acctNo = "acctNo";
        String pfNo = "pfNo";
        String jobStatus = "jobStatus";
        String doj = "doj";
        String staffGroup = "staffGroup";
        String designation = "designation";
        String campus = "campus";
        String name = "name";
        String staffId = "staffId";
        String staffType="staffType";
    }

    /**
     * Used for Marks entry screen related constants specifically
     */
    interface MarksEntry {
        /**
         * status and STATUS are distinct fields holding the same key. MarksEntry.date and data
         * also match Attendence's keys.
         */
        String status = "status";
        /**
         * Most prompts end in " :". Select_Date, Select_Class_First and Select_all_options have no
         * colon.
         */
        String Select_Type = "Select Type :";
        String Select_Date = "Select date";
        String Select_Test_Type = "Select Test Type :";
        String Select_Class_First = "Select Class First";
        String Select_Class = "Select Class :";
        String Select_Activity = "Select Activity :";
        String Select_Group = "Select Group :";
        String Select_Period = "Select Period :";
        String Select_all_options = "Select all options";
        String Marks_are_not_editable = "Marks are not editable";
        String No_students = "No students";
        String STATUS = "status";
        String TEST_INDEX = "testIndex";
        String className = "className";
        String lockStatus = "lockStatus";
        String maxMarks = "maxMarks";
        String typeName = "typeName";
        String marksObtMap = "marksObtMap";
        String actId = "actId";

        String isGrpOrSxn = "isGrpOrSxn";
        String IS_DISABLED = "isDisabled";
        String grpId = "grpId";
        String prdId = "prdId";
        String typeId = "typeId";
        String testType = "testType";
        String ABS = "ABS";
        String EXPT = "EXPT";
        String mrkAtndRDTO1Lst = "mrkAtndRDTO1Lst";
        String INVENTORY = "inventory";

        /**
         * ssnGrp through programMode, prsntNo through version, and actId, grpId, prdId and typeId
         * all repeat Attendence's values character for character. A map filled using one group's
         * names can therefore be read with the other's.
         */
        String ssnGrp = "ssnGrp";
        String ssnNo = "ssnNo";
        String stageId = "stageId";
        String ssnYr = "ssnYr";
        String sxnId = "sxnId";
        String programId = "programId";
        String subjId = "subjId";
        String programMode = "programMode";

        String prsntNo = "prsntNo";
        String absNo = "absNo";
        String leaveNo = "leaveNo";
        String exptdNo = "exptdNo";
        String data = "data";
        String date = "date";
        String discplnId = "discplnId";
        String version = "version";
    }

    /**
     * Used for payslip related constants specifically
     */
    interface Payslip {
        /**
         * payslip_pdf is a file name including its extension, and LSA_Payslip_Download is display
         * text.
         */
        String LSA_Payslip_Download = "LSA Payslip Download";
        String payslip_pdf = "payslip.pdf";
        String PaySlip = "PaySlip";
        String addpayslip = "addpayslip";

    }

    /**
     * Used for search student screen related constants specifically
     */
    interface SearchStudent {
        /**
         * label has the same value as the top-level label field.
         */
        String label = "label";
        String valueStr = "valueStr";
        String semester = "semester";
        /**
         * NO_RESULTS is upper case, while Toast.NO_RESULT is sentence case and differently worded,
         * so they are two separate texts.
         */
        String NO_RESULTS = "NO RESULTS";

        String EnterStudentNameOrId = "Enter Student Name Or Id";

    }

    /**
     * Used for Time table screen related constants specifically
     */
    interface TimeTable {

        String Fill_Detail = "Fill Detail";
        String Fill_Subject = "Fill Subject";
        String Fill_a_Subject_and_its_Detail = "Fill a Subject and its Detail";
        /**
         * Differs from DatesAndLeaves.day_seems_to_be_holiday only in its first word, "Today"
         * against "That day".
         */
        String Today_seems_to_be_holiday_time_table_not_found = "Today seems to be a holiday,so no time table found !!!";
        String LecDot = "Lec.";
    }


    interface Symbols {
        String hash = "#";
        String BackSlash = "/";
        String Minus = "-";
        String ampersand = "&";
        /**
         * newLine is a lone line feed, not the platform separator that System.lineSeparator()
         * returns.
         */
        String newLine = "\n";
        String equal = "=";
        String semicolon = ";";
        String Percent = "%";

        String Colon = ":";

    }

    /**
     * Each entry wraps an ordinal suffix in superscript markup, so "2" + nd shows a raised "nd"
     * only when the text is rendered as HTML. Plain text would show the tags literally.
     */
    interface HTML {

        String st = "<sup><small>st<small></sup>";
        String nd = "<sup><small>nd<small></sup>";
        String rd = "<sup><small>rd<small></sup>";
        String th = "<sup><small>th<small></sup>";
    }

    /**
     * Used for Attendance screen related constants specifically
     */
    interface Attendence {
        /**
         * The device ID and ENABLE_ flags hold their own names as values. MINOR and MAJOR hold
         * lower-case words.
         */
        String BIOMETRIC_ATTENDANCE_DEVICE_ID = "BIOMETRIC_ATTENDANCE_DEVICE_ID";
        String CLASS_ID_INDEX = "CLASS_ID_INDEX";
        String MINOR = "minor";
        String MAJOR = "major";
        String ENABLE_BEACON_ATTENDANCE = "ENABLE_BEACON_ATTENDANCE";
        String ENABLE_BIOMETRIC_ATTENDANCE = "ENABLE_BIOMETRIC_ATTENDANCE";
        String NA = "NA";
        String A = "A";
        String P = "P";
        String O = "O";
        String X = "X";
        String L = "L";
        String Select_Subject_First = "Select Subject First";
        String VERSION = "version";

        /**
         * Tute's value is the full word "Tutorial". Practical and Lecture likewise hold full
         * words.
         */
        String Practical = "Practical";
        String Tute = "Tutorial";
        String Lecture = "Lecture";
        String Select_Subject = "Select Subject :";
        String Aggregate_Percentage = "Aggregate Percentage";
        String Total_Attended_Period = "Total Attended Period";
        String Total_Conducted_Period = "Total Conducted Period";
        /**
         * PRESENT_NO and prsntNo, EXEMPTED_NO and exptdNo, and LEAVE_NO and leaveNo are equal
         * pairs. ABSENT_NO ("absntNo") and absNo ("absNo") are different keys and are not
         * interchangeable.
         */
        String PRESENT_NO = "prsntNo";
        String ABSENT_NO = "absntNo";
        String EXEMPTED_NO = "exptdNo";
        String OTHER_NO = "otherNo";
        String No_Attendance_Record_Found = "No Attendance Record Found";
        String LEAVE_NO = "leaveNo";
        String ACTIVITY_TYPE = "acvtyTyp";
        String SECTION_PRD = "sxnPrd";
        String SECTION_GRP = "sxnGrp";

        String ACTIVITY_ID = "activityId";
        /**
         * DATE ("DATE") and date ("date") are different keys. VERSION and version hold the same
         * value.
         */
        String DATE = "DATE";

        String version = "version";
        String discplnId = "discplnId";
        String prsntNo = "prsntNo";
        String leaveNo = "leaveNo";
        String exptdNo = "exptdNo";

        String date = "date";
        String programMode = "programMode";
        String data = "data";
        String IS_REQ_FROM_OPTIONS = "isReqFromOpt";
        String typeId = "typeId";
        String UPDATE_CLS_DTLS = "updateClsDtls";
        String activityLabel = "activityLabel";
        String periodLabel = "periodLabel";
        String groupLabel = "groupLabel";
        String classLabel = "classLabel";
        String totalAttended = "totalAttended";
        String totalPeriod = "totalPeriod";
        /**
         * The totals use abbreviated keys: "totalPract", "totalTut" and "totalLec". totalAttended
         * and totalPeriod are spelled out.
         */
        String totalPractical = "totalPract";
        String totalTutorial = "totalTut";

        String totalLecture = "totalLec";
        String aggregatePercentage = "aggregatePercentage";


        String LIST = "list";

        String absNo = "absNo";
        String sxnId = "sxnId";
        String actId = "actId";
        String ssnGrp = "ssnGrp";
        String ssnYr = "ssnYr";
        String ssnNo = "ssnNo";
        String subjId = "subjId";
        String stageId = "stageId";
        String prdId = "prdId";
        String programId = "programId";
        /**
         * periodId names a single period, while periodIdList is a separate key for a collection of
         * them.
         */
        String periodId = "periodId";
        String periodIdList = "periodIdList";
        String grpId = "grpId";
    }

    interface ExamAttendnace {

        /**
         * Keys for an exam-attendance request. DATA holds "data", the same text as
         * Attendence.data.
         */
        String ROOM_AND_SHIFT_NAME = "roomAndShiftName";
        String DATA = "data";
        String SHIFT_ID = "shiftId";
        String ROOM_ID = "roomId";
        String EXAM_DATE = "examDate";
        String EXAM_NAME = "examName";
        String EXAM_ID = "examId";
    }

    /**
     * fromDate and toDate hold the same values as the matching DatesAndLeaves fields. aggregPrcnt
     * and aggregate are two distinct keys.
     */
    interface ConsolidatedAttn {
        String semester = "semester";
        String subjId = "subjId";
        String subjNam = "subjNam";
        String percentag = "percentag";
        String atnded = "atnded";
        String aggregPrcnt = "aggregPrcnt";
        String aggregate = "aggregate";
        String fromDate = "fromDate";
        String toDate = "toDate";
    }


    interface Events {
        /**
         * The three participation codes, 1 to 3, are distinct shorts. The rest of the group is
         * keys.
         */
        short INDIVIUAL = 1;
        short TEAM = 2;
        short OPEN = 3;

        String isAttchmnt = "isAttchmnt";
        String type = "type";
        String teamSize = "teamSize";
        String fileDtlsDTO = "fileDtlsDTO";
        String description = "description";
        String serialNo = "serialNo";
        String futureEvntDtlLst = "futureEvntDtlLst";
        String eventId = "eventId";
        String subject = "subject";
        String eventStartDate = "eventStartDate";
        String eventEndDate = "eventEndDate";
        String eventStartTime = "eventStartTime";
        String eventEndTime = "eventEndTime";
        String eventDescription = "eventDescription";
        String performerUnit = "performerUnit";
        String dateWiseMnthDtl = "dateWiseMnthDtl";
        String month = "month";
        String uploadDate = "uploadDate";
        String ancmntNo = "ancmntNo";
        String title = "title";
        String uploadedBy = "uploadedBy";
        String duration = "duration";
        String contentId = "contentId";
        String registerHere = "registerHere";

    }

    /**
     * Codes repeat across subgroups: MAP and ASSIGNMENT are both 1, FEES and COMPLETED both 4,
     * PENDING and PLACEMENT both 5, BULLETIN and TRASH both 9, and more. A short alone can't tell
     * which subgroup it came from. A switch that lists two equal constants is a compile error,
     * since case labels must differ.
     */
    interface MailContent {
        short ALL = 0;
        short MAP = 1;
        short LIST = 2;
        short ASSIGNMENT = 1;
        short STUDY_MATERIAL = 2;
        short EXAM = 3;
        short FEES = 4;
        short COMPLETED = 4;
        short FILE_CONTENT = 10;
        short FILE_NAME = 11;
        short ASSIGNMNET_NOTIFICATION = 12;
        short STUDYMAT_NOTIFICATION = 13;
        /**
         * NEW 14 and NEW_COUNTER 15 sit above FILE_NAME 11 and the two notification codes 12 and
         * 13. The counters PENDING_COUNTER through TOTAL_COUNTER take 6 to 8.
         */
        short NEW = 14;
        short NEW_COUNTER = 15;
        short PENDING = 5;
        short PENDING_COUNTER = 6;
        short COMPLETED_COUNTER = 7;
        short TOTAL_COUNTER = 8;
        /**
         * The category codes run ALL 0, ASSIGNMENT 1, STUDY_MATERIAL 2, EXAM 3, FEES 4, PLACEMENT
         * 5, EVENT 6, ATTENDANCE 7, OTHERS 8, BULLETIN 9 and GENERAL_MATERIAL 10.
         */
        short PLACEMENT = 5;
        short EVENT = 6;
        short ATTENDANCE = 7;
        short OTHERS = 8;
        short BULLETIN = 9;
        short GENERAL_MATERIAL = 10;
        short TRASH = 9;

    }

    /**
     * Keys for lecture-plan data. activityId equals Attendence.ACTIVITY_ID and time equals the
     * top-level time field.
     */
    interface LecturePlan {
        String activityId = "activityId";
        String topicDtlsDTO = "topicDtlsDTO";
        String lecturePlanName = "lecturePlanName";
        String clndrViewPDTO = "clndrViewPDTO";
        String sessionsList = "sessionsList";

        String sessionName = "sessionName";
        String totalSessions = "totalSessions";
        String ssnStatus = "ssnStatus";
        String crtdSsnCnt = "crtdSsnCnt";
        String extraSsnCnt = "extraSsnCnt";
        String time = "time";
        String sessionDate = "sessionDate";
        String activityMap = "activityMap";
        String topicsList = "topicsList";
        String subTopicsList = "subTopicsList";
        String remarks = "remarks";
        String isPublished = "isPublished";
        String studyMaterialName = "studyMaterialName";
        String booksName = "booksName";
        String assignmentName = "assignmentName";
        String tpcNm = "tpcNm";
    }

    /**
     * The display titles from ALL to FEES share names with MailContent's category codes. Only the
     * matching names link a title to its code, and no table here ties them. For example, EXAM's
     * title is "Tests".
     */
    interface StuAlertsNotices {

        String type = "type";
        String notiList = "notiList";
        String contentId = "contentId";
        String dueDate = "dueDate";
        String fileName = "fileName";
        String filePath = "filePath";
        String title = "title";
        String uploadDate = "uploadDate";
        String subject = "subject";
        String ALL = "All";
        String ASSIGNMENT = "Assignments";
        String STUDY_MATERIAL = "Study Material";
        String EXAM = "Tests";
        String PLACEMENT = "Placements";
        String EVENT = "Events";
        String ATTENDANCE = "Attendance";
        String BULLETIN = "Bulletin";
        String GENERAL_MATERIAL = "General Material";
        String OTHERS = "Others";
        String FEES = "Fees";

        String alreadyUploaded = "alreadyUploaded";
        String uploadedFlag = "uploadedFlag";
    }

    interface Placements {
        String cmpnyCode = "cmpnyCode";
        String cmpnyProfile = "cmpnyProfile";
        String cmpnyName = "cmpnyName";
        String cmpnyDesc = "cmpnyDesc";
        String description = "description";
        String jobDesc = "jobDesc";
        String visitingDate = "visitingDate";
        String prflId = "prflId";
        String cvSno = "cvSno";
        String cvSrNoSet = "cvSrNoSet";
        String ctcOffered = "ctcOffered";
        /**
         * committeeDtls's key is "mntnCommitteeDTO", unlike its field name.
         */
        String committeeDtls = "mntnCommitteeDTO";
        String committeeName = "committeeName";
        String stuApplyFlag = "stuApplyFlag";
        String noOfVisit = "noOfVisit";
        String cmpnyCategory = "cmpnyCategory";

        String enrollmentStatus = "enrollmentStatus";
        String numOfVacancies = "numOfVacancies";
        String eligibilityStatus = "eligibilityStatus";
    }

    interface StuAssignment {
        String isPendng = "isPendng";
    }

    /**
     * The option codes run STUDY_M_OPTION 1, ASSIGNMENT_OPTION 2 and LECT_PLAN_OPTION 3.
     * CLS_SXN_ID is "class_id", a different key from Classes.CLASS_ID ("cls_id").
     */
    interface LearningTriggers {
        int LECT_PLAN_OPTION = 3;

        int ASSIGNMENT_OPTION = 2;
        int STUDY_M_OPTION = 1;

        String OPTION = "option";
        String CLS_SXN = "cls_sxn";
        String CLS_SXN_ID = "class_id";
        String PREV_LECT = "prev_lect";
        String NXT_LECT = "nxt_lect";

        String RESOURCE_DTO = "resourceDTO";
        String NO_OF_STUDY_MATERIAL = "no_study_mat";
        String NO_OF_ASSGNMNT = "no_assgnmnt";
        String UPLOAD_TYPE = "uploadType";
        /**
         * STUDY_MAT holds the same text as StuAlertsNotices.STUDY_MATERIAL.
         */
        String STUDY_MAT = "Study Material";
        String RESOURCE_ID = "resourceId";
        String RESOURCE_TITLE = "resourceTitle";
        String RESOURCE_UPLOAD_DATE = "resourceUpldDate";
        String INDEX = "index";
    }

    /**
     * bookName, bookIdNo, chapterId, chapterName, topicId and topicName match UploadResource's
     * fields of the same names value for value.
     */
    interface Resources {
        String resourceId = "resourceId";
        String resourceType = "resourceType";
        String subjectId = "subjectId";
        String topicId = "topicId";
        String topicName = "topicName";
        String subjectName = "subjectName";
        String bookIdNo = "bookIdNo";
        String chapterId = "chapterId";
        String chapterName = "chapterName";
        String bookName = "bookName";

        String linkedChaptersList = "linkedChaptersList";
        String linkedTopicList = "linkedTopicList";
        String linkedBookList = "linkedBookList";
    }

    /**
     * Used by SharedPref to store / get key value
     */
    interface SaveState {
        /**
         * Values stored under one of these keys are only found again under the same text. Renaming
         * a value leaves anything saved under the old key unreachable. COOKIES ("cookies") also
         * differs in case from Server.Cookie.
         */
        String URL = "url";
        String IMAGE_URL = "image_url";
        String SXN_IDS = "sxn_id";
        String CLASS_LABELS = "class_label";
        String STU_INFO = "stuInfo";
        String DOWNLOAD_URL = "download_url";
        String INSTITUTE_NAME = "instituteName";
        String INST_EMAIL = "instEmail";
        String INST_PHONE = "instPhone";
        String COOKIES = "cookies";
    }

    /**
     * PGM_MODE is "ProgramMode" with a capital P, unlike "programMode" in MarksEntry and
     * Attendence. DISCIPLINE_ID is "disciplineId", not "discplnId".
     */
    interface ClassSectionList {
        String DISCIPLINE_ID = "disciplineId";
        String PGM_ID = "programId";
        String PGM_MODE = "ProgramMode";
        String STAGE_ID = "stageId";
        String SSN_GRP = "ssnGrp";
        String SSN_YR = "ssnYr";
        String SSN_NO = "ssnNo";
        String INDEX = "index";
        String SUBJ_ID = "subjId";
        String SXN_ID = "sxnId";
        String SXN_GRP_ID = "sxnGrpId";
        String ACT_ID = "actId";
    }

    /**
     * These keys use other abbreviations, such as prgmId, prgmMode and dscplnId, so they don't
     * match programId or programMode in other groups.
     */
    interface StaffClassList {
        String dscplnId = "dscplnId";
        String prgmId = "prgmId";
        String section = "section";
        String sectionName = "sectionName";
        String prgmMode = "prgmMode";
        String sxnId = "sxnId";
        String nextLecture = "nextLecture";
        String prevLecture = "prevLecture";
        String lecturePlanDTOMap = "lecturePlanDTOMap";
        String assignmentCount = "assignmentCount";
        String subjectBasicInfoDTO = "subjectBasicInfoDTO";
        String lectureCount = "lectureCount";
        String prgmStageDtlsDTO = "prgmStageDtlsDTO";
        String ssnYr = "ssnYr";
        String subjectID = "subjectID";
        String ssnNo = "ssnNo";
        String stageId = "stageId";
        String testCount = "testCount";
        String resourceCountDTO = "resourceCountDTO";
        String lrngCntntCount = "lrngCntntCount";

    }

    interface Todo {
        String USER_ID = "userId";
        String ALL = "all";
        String INST_ID = "instId";
        String UPDATE = "update";
        String NOTE_ID = "noteId";
        String NOTE_DESC = "noteDesc";
        String CREATED_DATE = "crtdDate";
        String PRIORITY = "notePrty";
        String EXPIRY_DATE = "expryDt";
        String STATUS = "noteStatus";
        String IS_ALL = "isAll";
        String IS_REQ = "isNotesListRequired";
        /**
         * Numeric order is not severity order: sorting by value gives High 1, Low 2, Medium 3.
         * Ranking by severity needs an explicit mapping.
         */
        int P_HIGH = 1;
        int P_MEDIUM = 3;
        int P_LOW = 2;

        String ALL_F = "All";
        String HIGH_F = "High";
        String MEDIUM_F = "Medium";
        String LOW_F = "Low";
    }

    interface Schedule {
        String TIME = "time";
        /**
         * DayDataInformation, ActivityList and TchrTTMap differ in case from their values, which
         * start lower case ("activityList", "tchrTTMap"), except DayDataInformation itself.
         */
        String DayDataInformation = "DayDataInformation";
        String TT_ID = "ttId";
        String ActivityList = "activityList";
        String TchrTTMap = "tchrTTMap";

        String LecturePlanOfPeriod = "lecturePlanOfPeriod";
        String StudyMaterialsForPeriod = "studyMaterialsForPeriod";
        String AssignmentsOnPeriod = "assignmentsOnPeriod";
        String TestInPeriods = "testInPeriods";
        String UploadItemList = "uploadItemList";


        String ISLecturePlanPresent = "isLecturePlanPresent";
        String ISStudyMaterialUploaded = "isStudyMaterialUploaded";
        String IS_ASSGN_ON_PERIOD = "isAssignmentOnPeriod";
        String IS_TEST_ON_PERIOD = "isTestOnPeriod";
        String ISTeacherSubstituted = "isTeacherSubstituted";
        String ISTeacherOnLeave = "isTeacherOnLeave";
        String TOPIC_LINKED = "topicLinked";

        /**
         * TT_NOT_FOUND, TT_NOT_GENERATED and TT_HOLIDAY are message texts, while the rest of the
         * group are keys.
         */
        String TT_NOT_FOUND = "Schedule not found for this date";
        String TT_NOT_GENERATED = "Schedule not found...Please edit with planner!!";
        String TT_HOLIDAY = "Today is holiday";
        String CLS_NAME = "classNm";
        String PROG_ID = "progId";
        String PROG_MODE = "progMode";
        String STAGE_ID = "stageId";
        String DISC_ID = "disciplineId";
        String SXN_ID = "sxnId";
        String SXN_GRP_ID = "sxnGrpId";
        String SUBJECT_CODE = "subjectCode";
        String SUBJ_ID = "subjId";
        String SUBJ_NAME = "subjName";
        String SERIAL_NO = "serialNo";
        String ROOM_NAME = "roomName";
        String ACT_TYPE_DESC = "actvityTypeDesc";
        String ACT_TYPE_ID = "actvityTypeId";
        String TtNtGenerated = "ttNtGenerated";
        String SubstitutedTeachers = "substitutedTeachers";
        /**
         * ORG_STAFF_ID, ORG_LEC_DATE and ORG_PERIOD_NO are separate keys, grouped after
         * SubstitutedTeachers.
         */
        String ORG_STAFF_ID = "orgStaffId";
        String ORG_LEC_DATE = "orgLecDate";
        String ORG_PERIOD_NO = "orgPeriodNo";

    }

    /**
     * Used for Login screen related constants specifically
     */
    interface Login {
        /**
         * userId and USER_ID hold the same key. STAFF_TYPE "1" and STUDENT_TYPE "2" are strings,
         * so compare them with equals, or use Integer.parseInt to get 1 or 2.
         */
        String userName = "userName";
        String userId = "userId";
        String USER_ID = "userId";
        String STAFF_TYPE = "1";
        String STUDENT_TYPE = "2";
        String PERSON_NAME = "personName";
        String NOT_AVAILABLE = "q3eTz0Y";

        String UserAuth = "UserAuth";
        String Enter_Verification_code = "Enter Verification code";

        String id = "id";
        String password = "password";
        String Logged_in = "Logged in";
        /**
         * Wrong_UserId_or_Password and Wrong_user_id_Password are two different texts, so they
         * don't match one another.
         */
        String Wrong_UserId_or_Password = "Wrong UserId or Password !!";
        String Enter_Username_Password = "Enter Username and Password";
        String Enter_Username = "Enter Username";
        String Enter_Password = "Enter Password";
        String Wrong_user_id_Password = "Wrong user-id/Password";
        String p = "p";
        String u = "u";
    }

    interface Server {
        /**
         * ip and port are keys. SCREENOBJ holds the same value as the top-level screenObj.
         */
        String ip = "ip";
        String port = "port";
        String Server_returned_Null_Might_be_down_for_maintenance = "Server returned Null! Might be down for maintenance.";
        /**
         * The trailing space lets further text be appended directly.
         */
        String Your_License_seems_to_have_expired = "Your License seems to have expired. ";
        String Server_Not_Responding = "Server not responding. Try again. If the error persists, try reinstalling the app";
        String Connection_error = "Connection error!!";
        String TryAgain = "Try Again......";
        /**
         * The escaped quotes put literal double-quote characters inside the value, so users see
         * the message quoted.
         */
        String Server_Not_Found = "\"Server Not Found !!\"";
        String Server_Not_Reachable = "Server Not Reachable";
        String MESSAGE = "message";
        String ERROR_FLAG = "errorFlag";
        String SCREENOBJ = "screenObj";
        String jsonObject = "jsonObject";
        String Error = "Error";
        String Cookie = "Cookie";
    }

    interface Toast {
        String EXIT = "Press back again to exit";
        /**
         * After "Selection" comes a line feed, then four tabs and three spaces, which indents the
         * second line.
         */
        String LongPressTileToUndoSelectionOrSlideToDelete = "Long Press Tile To Undo Selection \n\t\t\t\t   Or Slide To Delete";
        String NO_RESULT = "No results found";
        String ENTER_ONE = "Enter some value to search for!!!";
        String ERROR = "Some error occurred!!";

        String QR_CODE_SCAN_ERROR = "Some error in QR Code ,Please scan the QR code at portal.";
        String NO_ACTIVITY_FOUND = "No activity found for this class to mark attendance!!";
        /**
         * CLICK_OK ends in a space, ready for more text to be appended.
         */
        String CLICK_OK = "Click OK to submit ";
        String NO_DETAILS_TO_SHOW = "No details to show";
        String NO_TESTS = "No tests found";
        String DATE_LATER_THAN_TODAY = "Can't update for date after today!!!";
        String MARKS_NOT_EDITABLE = "Marks already locked for this class-section";
        String MARKS_GREATER_THAN_MAX_MARKS = "Marks can't be greater than maximum marks";


    }

    interface Alarm {
        /**
         * isAlarmSet is a key, while AlarmOn and AlarmOff are display texts.
         */
        String isAlarmSet = "isAlarmSet";
        String AlarmOn = "Alarm On";
        String AlarmOff = "Alarm Off";
    }

    interface Notification {
        String NEW_LIST = "newList";
        String PENDING_LIST = "pendingList";
        String COMPLETED_LIST = "completedList";
        String TRASH_LIST = "trashList";
        String DESCRIPTION = "description";
        String TITLE = "title";
        String SUBJECT = "subject";
        String DUE_DATE = "dueDate";
        String STATUS = "status";
        String UPLOAD_DATE = "uploadDate";
        String LIST = "list";
        String TYPE = "type";
        String filePath = "filePath";
        String fileExtn="fileExtn";
        String fileNm="fileNm";
        String ASSIGNMENT_NO = "assgnmntNo";

        String STU_ID = "stuId";
        String PROG_ID = "prgmId";
        String PROG_MODE = "prgmMod";
        String ALERT_ID = "alertId";
        String DISCIPLINE_ID = "displnId";
        String STAGE_ID = "stageId";

        String BUNDLE = "bundle";

        /**
         * The status codes run NEW 1, COMPLETED 2, PENDING 3 and TRASH 4, unlike MailContent's NEW
         * 14, COMPLETED 4, PENDING 5 and TRASH 9. Codes from the two groups can't be mixed.
         */
        int NEW = 1;
        int PENDING = 3;
        int COMPLETED = 2;
        int TRASH = 4;

        /**
         * The category codes run ALL 0, ASSIGNMENT 1, EVENT 2, BULLETIN 3, LEAVES 4 and PAYROLL 5.
         * The _F labels below are declared in another order, so an index is not a label position.
         */
        int ALL = 0;
        int ASSIGNMENT = 1;
        int EVENT = 2;
        int BULLETIN = 3;
        int LEAVES = 4;
        int PAYROLL = 5;

        String ALL_F = "All";
        String ASSIGNMENT_F = "Assignment";
        String EVENTS_F = "Events";
        String LEAVES_F = "Leaves";
        String PAYROLL_F = "Payroll";
        String BULLETIN_F = "Bulletin";

    }

    interface Download {

        String No_Any_Data_Found = "No Data Found !!!!";
        String CONTENT_ID = "contentId";
        String FILE_TYPE = "filetype";
        /**
         * The download types are the strings "1" to "5". Their numbering differs from
         * LearningTriggers, where assignments are 2 and study material 1.
         */
        String DOWNLOAD_ASSIGNMENT = "1";
        String DOWNLOAD_STUDY_M = "2";
        String DOWNLOAD_RESUME = "3";
        String DOWNLOAD_MAIL_CONTENT = "4";
        String DOWNLOAD_STAFF_MAIL_CONTENT = "5";
        String Download_Started = "Download Started....";
        String path = "path";
        /**
         * download_Class is a package name, and download_Class_downloadManager is that package
         * plus ".DownloadList", giving a fully qualified class name.
         */
        String download_Class = "com.android.providers.downloads.ui";
        String download_Class_downloadManager = "com.android.providers.downloads.ui.DownloadList";
        String studentId = "studentId";
        String Downloading = "Downloading";
        String DownloadingFailed = "Downloading Failed";
    }

    /**
     * Used for Student Details screen related constants specifically
     */
    interface Student {

        /**
         * stuName and stuNam are distinct keys that differ by one letter, and fullName is a third.
         */
        String stuName = "stuName";
        String stuNam = "stuNam";
        String fullName = "fullName";
        /**
         * Title-case entries are display labels, and camel-case entries such as feesPaid and
         * feesDue are keys.
         */
        String Total_Fees = "Total Fees";
        String Fees_Paid = "Fees Paid";
        String Fees_Dues = "Fees Dues";
        String billName = "billName";
        String feesPaid = "feesPaid";
        String feesDue = "feesDue";
        String totalFee = "totalFee";
        String Semester = "Semester";
        String Detail = "Detail";
        String Bill_Name = "Bill Name";
        String openingBalance = "openingBalance";
        String Opening_Balance = "Opening Balance";
        String stuId = "stuId";
        String program = "program";
        String discipline = "discipline";

    }

    interface UploadResource {
        String RESOURCE_ID = "resourceId";
        String VERSION = "version";
        String FILE_NAME = "fileName";
        String TITLE = "title";
        String EXTENSION = "extension";
        String DEADLINE_DATE = "deadlineDate";
        String SIZE = "size";
        /**
         * MAX_MARKS is all lower case ("maxmarks"), unlike Assignments.MAX_MARKS ("maxMarks").
         * REMARKS here is upper case ("REMARKS").
         */
        String MAX_MARKS = "maxmarks";
        String bookName = "bookName";
        String bookIdNo = "bookIdNo";
        String BOOK = "book";
        String chapterName = "chapterName";
        String chapterId = "chapterId";
        String CHAPTER = "chapter";
        String TOPIC = "topic";
        String topicName = "topicName";
        String topicId = "topicId";
        String IS_NEW = "isNew";
        String REMARKS = "REMARKS";
    }

/*

    For personal details screen related constants
 */

    interface PersonalDetails {
        /**
         * Profile field keys. status has the same value as MarksEntry.status and
         * DatesAndLeaves.STATUS.
         */
        String bloodGroup = "bloodGroup";
        String religion = "religion";
        String maritalStatus = "maritalStatus";
        String spouseName = "spouseName";
        String dob = "dob";
        String status = "status";
        String fatherName = "fatherName";
        String mobileNo = "mobileNo";
        String motherName = "motherName";
        String mailingAddress = "mailingAddress";
        String gender = "gender";
        String email = "email";
        String homeAddress = "homeAddress";
    }

    interface AccountActivation{
        /**
         * The values are matched character by character, so keep them exactly as spelled to reach
         * data read or written under them.
         */
        String SERVER_DETAILS_STORED="servreDetailsStored";
        String IS_OTP_VERIFIED="isOTPVerified";
    }
    /**
     * Each module value is exactly its own constant name, so text naming a module can be compared
     * directly with these fields.
     */
    interface IN_APP_MODULE{
        String ATTENDANCE_APPEAL = "ATTENDANCE_APPEAL";
        String HIGHER_EDUCATION = "HIGHER_EDUCATION";
        String STU_HIGHER_EDUCATION = "STU_HIGHER_EDUCATION";
        String SCHOLARSHIP = "SCHOLARSHIP";
        String POLLS = "POLLS";
        String VIEW_MARKS = "VIEW_MARKS";
        String SCHEDULE = "SCHEDULE";
        String PAYMENT_AND_DUES = "PAYMENT_AND_DUES";
        String ADMIT_CARD = "ADMIT_CARD";
        String STAFF_PAYROLL = "STAFF_PAYROLL";
        String LEAVES = "LEAVES";
        String DOUBTS_AND_QUERIES = "DOUBTS_AND_QUERIES";
        String ANNOUNCEMENTS = "ANNOUNCEMENTS";
        String EVENT = "EVENT";
        String FILE_CIRCULATION = "FILE_CIRCULATION";
        String STUDENT_MANAGEMENT = "STUDENT_MANAGEMENT";
        String STIPEND = "STIPEND";
        String EXAM_ATTENDANCE = "EXAM_ATTENDANCE";
        String PLACEMENT = "PLACEMENT";
        String LEARNING_TRIGGERS = "LEARNING_TRIGGERS";
        String LOAD_DISTRIBUTION = "LOAD_DISTRIBUTION";
        String MARKS_ENTRY = "MARKS_ENTRY";
        String VENUE_REQUEST = "VENUE_REQUEST";
        String ALLOW_STU_IMAGE_EDITING = "ALLOW_STU_IMAGE_EDITING";
        String HOSTEL_DETAILS = "HOSTEL_DETAILS";
        String MESS_FEE = "MESS_FEE";
        String ADHOC_HOSTEL_FEE = "ADHOC_HOSTEL_FEE";
        String STORE_REQUEST = "STORE_REQUEST";
        String TRANSPORT_DETAILS = "TRANSPORT_DETAILS";
        String REQUEST_HOUSE = "REQUEST_HOUSE";
        String VEHICLE_REQUEST = "VEHICLE_REQUEST";
        String GUEST_HOUSE = "GUEST_HOUSE";
        String TO_DO = "TO_DO";
        String TIME_TABLE = "TIME_TABLE";
        String LEAVES_AND_ATTENDANCE = "LEAVES_AND_ATTENDANCE";
        String SPONSORSHIP_PROJECTS = "SPONSORSHIP_PROJECTS";
        String PROJECTS = "PROJECTS";
        String EXAMS_AND_RESULTS = "EXAMS_AND_RESULTS";
        String SHORT_ATTENDANCE = "SHORT_ATTENDANCE";
        String MANAGE_LOAD = "MANAGE_LOAD";
        String IRD_PROJECT = "IRD_PROJECT";
        String PROJECT_DATABASE = "PROJECT_DATABASE";
    }
}
