/*
 * Builds a screen of tappable cards, each of which hands off to another app through an Intent: the
 * store app for rating and for the other-apps page, a plain-text share, the website and privacy
 * pages, and an email chooser. onCreateView inflates the layout, shows the installed version name
 * and registers this fragment as the one click listener for every card. onClick then branches on
 * the tapped view's id. The rating card is hidden rather than wired when the shared view model
 * reports an error flag. Every launch catches ActivityNotFoundException, showing a toast for most
 * cards and doing nothing for share and contact.
 */
package com.britetia.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import androidx.lifecycle.ViewModelProviders;

import app.tvguide.FavoritesViewModel;

import com.britetia.tvromania.R;

public class MoreFragment extends Fragment implements View.OnClickListener
{
    public static final String TAG = MoreFragment.class.getSimpleName();

    public TextView appVersionText;

    public CardView evaluateCardView, shareCardView, otherAppsCardView,
            websiteCardView, contactCardView, privacyCardView;

    public FavoritesViewModel viewModel;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The view model is scoped to the host activity, so fragments of the same activity read
        // one shared FavoritesViewModel instance.
        viewModel = ViewModelProviders.of( getActivity() ).get( FavoritesViewModel.class );
    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.fragment_more, container, false );

        appVersionText = view.findViewById( R.id.more_app_version_value_text );

        // This is the fallback text, kept only if the package lookup below throws.
        String versionName = "1.0.1";

        try
        {
            // Looks up this app's own package with no extra flags; only versionName is read from
            // the result.
            PackageInfo pInfo = getActivity().getPackageManager()
                    .getPackageInfo( getActivity().getPackageName(), 0 );

            versionName = pInfo.versionName;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            // The exception is only logged, so the fallback string stays in place.
            e.printStackTrace();
        }

        appVersionText.setText( versionName );

        evaluateCardView = view.findViewById( R.id.evaluate_card_view );
        shareCardView = view.findViewById( R.id.share_card_view );
        otherAppsCardView = view.findViewById( R.id.other_apps_card_view );
        websiteCardView = view.findViewById( R.id.website_card_view );
        contactCardView = view.findViewById( R.id.contact_card_view );
        privacyCardView = view.findViewById( R.id.privacy_card_view );

        // Either error flag in the shared view model is enough to hide the rating card.
        boolean isParseError = viewModel.tvError || viewModel.movieError;

        if ( isParseError )
        {
            // A gone card gets no listener, so the evaluate branch in onClick can't be reached
            // from it.
            evaluateCardView.setVisibility( View.GONE );
        }
        else
        {
            evaluateCardView.setOnClickListener( this );
        }

        shareCardView.setOnClickListener( this );
        otherAppsCardView.setOnClickListener( this );
        websiteCardView.setOnClickListener( this );
        contactCardView.setOnClickListener( this );
        privacyCardView.setOnClickListener( this );

        return view;
    }

    @Override
    public void onClick( View v )
    {
        Intent intent;

        // One handler serves all cards: the view id picks the branch, and an unmatched id does
        // nothing.
        switch ( v.getId() )
        {
            case R.id.evaluate_card_view:
                // The listing URL is built from the runtime package name, so it names whichever
                // app is running this code.
                Uri uri = Uri.parse( "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() );
                intent = new Intent( Intent.ACTION_VIEW, uri );

                // Restricting the intent to this one package means there is no browser fallback:
                // if that app is missing, startActivity throws and the toast below is shown.
                intent.setPackage( "com.android.vending" );

                try
                {
                    startActivity( intent );
                }
                catch ( ActivityNotFoundException e )
                {
                    Toast.makeText( getActivity(),
                            getString( R.string.error_playstore_not_found ),
                            Toast.LENGTH_SHORT ).show();
                }

                break;

            case R.id.share_card_view:
                // No package and no chooser are set, so the system decides which app receives the
                // subject and link.
                intent = new Intent();
                intent.setAction( Intent.ACTION_SEND );

                String shareSubject = "Check out this app \"" +
                        getString( R.string.app_name ) + "\" on Google Play";

                intent.putExtra( Intent.EXTRA_SUBJECT, shareSubject );

                intent.putExtra( Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() );

                // The text/plain type is what lets share targets match this ACTION_SEND intent.
                intent.setType( "text/plain" );

                try
                {
                    startActivity( intent );
                }
                catch ( ActivityNotFoundException e )
                {
                    // No app available to share with
                }

                break;

            case R.id.other_apps_card_view:
                // uri is declared in the first case, and switch cases share one scope, so this
                // case reuses the variable and assigns it before use. The developer page id comes
                // from the app_dev string resource.
                uri = Uri.parse( "https://play.google.com/store/apps/dev?id=" + getActivity().getString( R.string.app_dev ) );
                intent = new Intent( Intent.ACTION_VIEW, uri );

                intent.setPackage( "com.android.vending" );

                try
                {
                    startActivity( intent );
                }
                catch ( ActivityNotFoundException e )
                {
                    Toast.makeText( getActivity(),
                            getString( R.string.error_playstore_not_found ),
                            Toast.LENGTH_SHORT ).show();
                }

                break;

            case R.id.website_card_view:
                // No package is set for the website and privacy cards, so any app that can view
                // the URI may open it. A failure shows a different message than the store cases
                // do.
                uri = Uri.parse( getString( R.string.app_website ) );
                intent = new Intent( Intent.ACTION_VIEW, uri );

                try
                {
                    startActivity( intent );
                }
                catch ( ActivityNotFoundException e )
                {
                    Toast.makeText( getActivity(),
                            getString( R.string.error_no_content_to_display ),
                            Toast.LENGTH_SHORT ).show();
                }
                break;

            case R.id.contact_card_view:
                intent = new Intent( Intent.ACTION_SEND );
                // The message/rfc822 type narrows the matches to email-capable apps.
                intent.setType( "message/rfc822" );
                // EXTRA_EMAIL expects a String array, even for a single recipient.
                intent.putExtra( Intent.EXTRA_EMAIL, new String[]{getString( R.string.app_dev_email )} );
                intent.putExtra( Intent.EXTRA_SUBJECT, "Contact: " + getActivity().getPackageName() );

                try
                {
                    // Wrapping the intent in a chooser makes the user pick the email app each
                    // time, under the title from dialog_send_email_text.
                    startActivity( Intent.createChooser( intent,
                            getString( R.string.dialog_send_email_text ) ) );
                }
                catch ( ActivityNotFoundException e )
                {
                    // No e-mail app available
                }

                break;

            case R.id.privacy_card_view:
                uri = Uri.parse( getString( R.string.app_privacy_policy ) );
                intent = new Intent( Intent.ACTION_VIEW, uri );

                try
                {
                    startActivity( intent );
                }
                catch ( ActivityNotFoundException e )
                {
                    Toast.makeText( getActivity(),
                            getString( R.string.error_no_content_to_display ),
                            Toast.LENGTH_SHORT ).show();
                }

                break;
        }
    }
}
