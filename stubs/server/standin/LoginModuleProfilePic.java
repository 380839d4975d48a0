// Stand-in for the institute's server (not the real one): loginModule, changing the staff member's photo.
package standin;

import java.util.Base64;

/** CHANGE_PROFILE_PIC: the multipart "file" becomes the user's photo (kept as base64 in "photo"). */
public final class LoginModuleProfilePic extends Module {

	public LoginModuleProfilePic() {
		super("loginModule");
		op("CHANGE_PROFILE_PIC", r -> {
			Request.Upload file = r.file("file");
			if (file == null || file.bytes.length == 0) return Answer.error("Select an image");
			r.user().addProperty("photo", Base64.getEncoder().encodeToString(file.bytes));
			r.user().addProperty("photoName", file.fileName);
			return Answer.ok("Profile picture updated successfully");
		});
	}
}
