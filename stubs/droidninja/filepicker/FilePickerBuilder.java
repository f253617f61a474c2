/*
 * STAND-IN for the FilePicker library, which is not served here: collects the picker settings
 * (how many files, which file types) and starts FilePickerActivity for a document pick; the result
 * comes back to the activity under FilePickerConst.REQUEST_CODE_DOC.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

public class FilePickerBuilder {

    private int maxCount = 9;
    private final ArrayList<String> extensions = new ArrayList<>();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** Offers files with the given extensions (title and icon label the type in a picker list). */
    public FilePickerBuilder addFileSupport(String title, String[] extensions, int drawable) {
        // Only the extensions reach the picker; title and drawable are dropped in this stub.
        this.extensions.addAll(Arrays.asList(extensions));
        return this;
    }

    public void pickFile(Activity activity) {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putStringArrayListExtra(FilePickerActivity.EXTRA_EXTENSIONS, extensions);
        activity.startActivityForResult(intent, FilePickerConst.REQUEST_CODE_DOC);
    }
}
