/*
 * Collects the text answers for a poll in a list of PollAnswers rows and passes the non-empty ones
 * to the hosting PollCreateActivity. Long-pressing a row that already has text appends a fresh
 * empty row for the next answer. next() filters out blank rows and submits only when at least two
 * answers remain; otherwise it shows a toast.
 */
package com.lanlaria.activities.polls

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.lanlaria.R
import com.lanlaria.activities.common.base.BaseFragment
import com.lanlaria.adapters.TextQuestionsAdapter
import com.lanlaria.base.adapter.NoOpItemListener
import com.lanlaria.model.PollAnswers
import kotlinx.android.synthetic.main.fragment_textquestionedit.*

/**
 * Creates a Voting Question with multiple Text answer options
 */
class TextQuestionFragment : BaseFragment()  {
    private var textQuestionsAdapter: TextQuestionsAdapter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as PollCreateActivity).setToolbarTitle(R.string.inseriscidomande)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_textquestionedit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.questionList.layoutManager = LinearLayoutManager(this.context)
        textQuestionsAdapter = TextQuestionsAdapter(context, object : NoOpItemListener<PollAnswers>() {
            override fun onItemLongClick(item: PollAnswers?, v: View?): Boolean {
                val answer = item!!.answer
                // Only a filled row grows the list: long-pressing an empty row returns false and
                // adds nothing, so at most one trailing blank row is created at a time.
                if (answer.isNotEmpty()) {
                    textQuestionsAdapter!!.add(PollAnswers())
                    textQuestionsAdapter!!.notifyDataSetChanged()
                    return true
                }
                return false
            }
        })
        questionList.adapter = textQuestionsAdapter
    }

    override fun next() {
        // Blank rows are dropped before counting. For rows "A", "", "B" the result is ["A", "B"],
        // two answers, so the poll is submitted. Rows "A", "" leave one answer and show the toast.
        val answers: List<String> = (textQuestionsAdapter!!.items as List<PollAnswers>).filter { it.answer.isNotEmpty() }.map { it.answer }
        if (answers.size > 1) {
            (activity as PollCreateActivity).createPoll(answers)
        } else {
            Toast.makeText(context, R.string.inserirealmeno2, Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
