/*
 * Collects the poll's shared fields, lets the user pick the answer kind, and hosts the matching
 * answer editor as a child fragment. The kind index comes from the activity's startindex extra or
 * from the saved state, and is clamped to the three kinds. It selects the initial tab, and each
 * tab change updates it through showQuestion(), which writes the kind into the activity's poll and
 * swaps the child. The send item calls next(), which validates the question, copies the fields
 * into that same poll object and then calls next() on the child, leaving the rest of the
 * submission to it.
 */
package com.lanlaria.activities.polls;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.lanlaria.R;
import com.lanlaria.activities.common.base.BaseFragment;
import com.lanlaria.base.common.Constants;
import com.lanlaria.model.Polls;

/**
 * First page of PollCreateActivity: the question, whether several answers may be picked, whether
 * the results are public, and the kind of answers (text, dates or photos). The answers are edited
 * in the question fragment of that kind, shown below; next() stores the fields in the activity's
 * poll and lets that fragment submit.
 */
public class PollCreateFragment extends BaseFragment {

    /**
     * Answer kinds in tab order, the same order as the activity's startindex extra.
     */
    private static final Constants.PollCategory[] TYPES = {
            Constants.PollCategory.Text,
            Constants.PollCategory.Date,
            Constants.PollCategory.Photo
    };

    /**
     * String resources for the tab labels, indexed in parallel with TYPES; both arrays must keep
     * the same length and order.
     */
    private static final int[] TYPE_TITLES = {
            R.string.poll_type_text,
            R.string.poll_type_date,
            R.string.poll_type_photo
    };

    private EditText questionText;
    private CompoundButton multipleSwitch;
    private CompoundButton publicSwitch;

    /**
     * Index into TYPES and TYPE_TITLES of the selected kind, kept within the range of TYPES.
     */
    private int typeIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            typeIndex = getActivity().getIntent().getIntExtra("startindex", 0);
        } else {
            typeIndex = savedInstanceState.getInt("TYPE_INDEX", 0);
        }

        // An out-of-range extra or saved value, for example 5 or -1, falls back to the text kind,
        // so the array lookups below cannot go out of bounds.
        if (typeIndex < 0 || typeIndex >= TYPES.length) {
            typeIndex = 0;
        }

        setHasOptionsMenu(true);
    }

    /**
     * The send item submits the poll: next() checks the question and hands on to the answers.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_poll, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            next();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pollcreate, container, false);

        Polls poll = getPoll();

        questionText = view.findViewById(R.id.editQuestion);
        multipleSwitch = view.findViewById(R.id.switchMultiple);
        publicSwitch = view.findViewById(R.id.switchPublic);

        questionText.setText(poll.getQuestion());
        multipleSwitch.setChecked(poll.isMultiple());
        publicSwitch.setChecked(poll.isPublic());

        TabLayout typeTabs = view.findViewById(R.id.pollTypeTabs);

        for (int i = 0; i < TYPES.length; i++) {
            // The second argument selects the tab as it is added; the listener is attached only
            // afterwards, so this initial selection does not trigger showQuestion().
            typeTabs.addTab(typeTabs.newTab().setText(TYPE_TITLES[i]), i == typeIndex);
        }

        typeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showQuestion(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // A restored child fragment is kept; only a new screen gets its first one here.
        if (savedInstanceState == null) {
            showQuestion(typeIndex);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreated fragment keeps the chosen kind even though the tabs are
        // rebuilt.
        outState.putInt("TYPE_INDEX", typeIndex);
        super.onSaveInstanceState(outState);
    }

    private Polls getPoll() {
        return ((PollCreateActivity) getActivity()).getPoll();
    }

    private void showQuestion(int index) {
        typeIndex = index;
        // The kind is written to the shared poll on every switch, not only in next(), so the poll
        // holds the current kind even before next() runs.
        getPoll().setType(TYPES[index].toString());

        Fragment question;

        switch (TYPES[index]) {
            case Date:
                question = new DateQuestionEditFragment();
                break;
            case Photo:
                question = new PhotoQuestionFragment();
                break;
            case Text:
            default:
                question = new TextQuestionFragment();
                break;
        }

        // replace() drops the previous answer editor, and each switch creates a fresh editor for
        // the new kind.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.questionContainer, question)
                .commit();
    }

    private BaseFragment getQuestion() {
        Fragment question = getChildFragmentManager().findFragmentById(R.id.questionContainer);

        // Returns null when the container is empty or holds a fragment that is not a BaseFragment;
        // next() then stops after filling the poll.
        return question instanceof BaseFragment ? (BaseFragment) question : null;
    }

    /**
     * Pickers started by a question fragment on the activity come back here through the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment question = getChildFragmentManager().findFragmentById(R.id.questionContainer);

        // Results that arrive without data, as a cancelled picker commonly does, are not forwarded
        // to the answer editor.
        if (question != null && data != null) {
            question.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void next() {
        String question = questionText.getText().toString().trim();

        // Trimming first means a question made only of spaces is rejected too.
        if (question.isEmpty()) {
            Toast.makeText(getContext(), R.string.inserisci_domanda, Toast.LENGTH_LONG).show();
            return;
        }

        Polls poll = getPoll();

        poll.setQuestion(question);
        poll.setMultiple(multipleSwitch.isChecked());
        poll.setPublic(publicSwitch.isChecked());
        poll.setType(TYPES[typeIndex].toString());

        BaseFragment answers = getQuestion();

        if (answers != null) {
            answers.next();
        }
    }
}
