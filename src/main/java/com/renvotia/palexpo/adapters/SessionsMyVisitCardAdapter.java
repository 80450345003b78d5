/*
 * Shows the sessions saved in the user's visit. Each Note is resolved to its Session through
 * Congress, with featured notes placed before normal ones. A row is removed from the user's visit
 * first, and the adapter lists change only if that succeeds. Each row shows a trash icon that
 * opens the confirmation dialog.
 */
package com.renvotia.palexpo.adapters;

import android.content.Context;
import android.view.View;

import com.renvotia.palexpo.models.congress.Congress;
import com.renvotia.palexpo.models.congress.Session;
import com.renvotia.palexpo.models.user.Note;
import com.renvotia.palexpo.models.user.User;

import java.util.ArrayList;
import java.util.List;

public class SessionsMyVisitCardAdapter extends SessionsAdapter {

    public SessionsMyVisitCardAdapter(Context context, List<Note> normalElements, List<Note> featuredElements,
                                      List<String> categories, int tabTapped) {
        // The parent gets null lists, and the note lists are assigned right after.
        super(context, null, null, categories, tabTapped);
        mListNormalElements = normalElements;
        mListFeaturedElements = (featuredElements == null ? new ArrayList<Note>() : featuredElements);
    }

    @Override
    public Session getItem(int position) {
        Note note = getItemNote(position);
        return Congress.getInstance().getSessionById(note.idSession);
    }

    private Note getItemNote(int position) {
        Note note;
        if (isFeaturedElement(position)) {
            note = (Note) mListFeaturedElements.get(position);
        } else {
            // Normal notes come after the featured ones; e.g. with 2 featured, position 3 reads
            // normal index 1.
            note = (Note) mListNormalElements.get(position - mListFeaturedElements.size());
        }
        return note;
    }

    @Override
    protected boolean removeElementFromList(int position) {
        boolean deleted;

        // The base-class removal runs only when the user's visit reports the note as removed.
        deleted = User.getInstance().removeSessionFromMyVisit(getItemNote(position));
        if (deleted) {
            super.removeElementFromList(position);
        }

        return deleted;
    }

    @Override
    protected void paintIcons(final SessionsAdapter.ItemHolder holder, final Session session, final int position) {
        holder.trash.setVisibility(View.VISIBLE);
        holder.checked.setVisibility((session.isChecked() ? View.VISIBLE : View.GONE));
        holder.myVisit.setVisibility(View.GONE);

        // The click opens the confirmation dialog; its positive button calls removeElementFromList
        // for this position.
        holder.trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmbeddedDialog(holder.parentView, position);
            }
        });
    }
}
