/*
 * Screen for creating or editing a channel tag. A TagEditFragment holds the form, and the activity
 * saves, deletes or discards it, reporting the outcome to its caller with setResult and an
 * action-specific Intent. The tag being edited arrives as a Parcelable extra. When that tag is
 * absent or has id 0, saving inserts a new row instead of updating. Channels picked in
 * ChannelSelectionDialog are forwarded into the fragment.
 */
package obvirel.TVGuide;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import obvirel.TVGuide.m.Tag;

import ta.BaseToolbarActivity;
import ta.ChannelDbHelper;
import ta.TagEditFragment;

import wa.ExitConfirmationDialog;

public class TagCreationActivity extends BaseToolbarActivity implements ChannelSelectionDialog.ChannelSelectionListener, ExitConfirmationDialog.ExitConfirmationListener
{

    private TagEditFragment fragment;

    /**
     * Null when creating a tag from scratch; otherwise the tag read from the intent extra in
     * onCreate.
     */
    private Tag tag;

    @Override
    public void onChannelsSelected(ArrayList<ChannelExt> channels) {
        fragment.setChannels(channels);
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    protected void deleteTag() {
        // With no incoming tag nothing is stored yet, so the activity only closes and sets no
        // result.
        if(tag != null)
        {
            ChannelDbHelper db = new ChannelDbHelper(getApplicationContext());
            db.deleteTag(tag);
            db.close();

            setResult(RESULT_OK, new Intent("example.TGuide.RESULT_ACTION_DELETE"));
        }
        finish();
    }

    @Override
    protected void onExitRequested() {
        // Without edits the screen closes at once; otherwise it goes to ExitConfirmationDialog
        // through A2 with o0().
        if(!fragment.hasChanges()) { finish(); }
        else {
            new ExitConfirmationDialog().A2(o0(), "ExitConfirmationDialog");
        }
    }

    @Override
    protected void onSaveTag()
    {
        super.onSaveTag();
        Tag result = fragment.buildTag();
        // A null result from buildTag leaves the activity open and sets no result.
        if(result != null)
        {
            Intent intent = null;
            // A missing tag, or one with id 0, is treated as new and takes the insert branch
            // below.
            if(tag != null && tag.getId() != 0) {
                /* if tag was modified set its id to id of original*/
                result.setId(tag.getId());
                // Copying the original id and position makes updateTag target the same row and
                // keep the tag's order.
                result.setPosition(tag.getPosition());
                /* and save */
                ChannelDbHelper db = new ChannelDbHelper(getApplicationContext());
                db.updateTag(result);

                db.close();
                intent = new Intent("example.TGuide.RESULT_ACTION_EDIT");
            }
            else
            {
                /* otherwise if it was created from scratch added it to database and update ids */
                ChannelDbHelper db = new ChannelDbHelper(getApplicationContext());
                // The id returned by insertTag is stored on the result, so the caller receives the
                // tag with its new row id.
                result.setId(db.insertTag(result));
                db.close();
                intent = new Intent("example.TGuide.RESULT_ACTION_ADD");
            }

            // The saved tag goes back under the same extra key that was used to pass the tag in.
            intent.putExtra("example.TVGuide.tag_edit_extra", result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onExitCancelled() {

    }

    public Tag getTag()
    {
        return tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the existing fragment is reused, so its form state is kept and no
        // second fragment is added.
        if(getContentFragment() == null)
        {
            fragment = TagEditFragment.newInstance();
            setContentFragment(fragment);
        }
        else
        {
            fragment = (TagEditFragment) getContentFragment();
        }
        if(getIntent() != null)
        {
            // Without this extra, tag stays null and the screen acts as a create screen.
            if(getIntent().getParcelableExtra("example.TVGuide.tag_edit_extra") != null) {
                tag = (Tag) getIntent().getParcelableExtra("example.TVGuide.tag_edit_extra");
            }
        }
    }
}
