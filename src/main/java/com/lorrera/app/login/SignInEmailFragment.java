/*
 * Drives the email step of sign-in: a tutorial pager of four video pages sits above an email field
 * whose submitted address is posted as a SignInEmailEvent on the shared EventBus. In the
 * background, onCreate downloads a list of public email domains into publicEmailDomains. When it
 * has arrived, nextButtonClick asks for confirmation before accepting an address in one of those
 * domains. Touches on the container go to a gesture detector that counts rapid single taps. Ten
 * quick taps on the left half open the endpoint dialog built in onViewCreated. Ten on the right
 * half, with text entered, post an EmailTapEvent.
 */
package com.lorrera.app.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.lorrera.app.BaseFragment;
import com.lorrera.app.BootstrapActivity;
import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.analytics.OnboardingEvent;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.events.EmailTapEvent;
import com.lorrera.app.events.SignInEmailEvent;
import com.lorrera.app.toast.ToastModel;
import com.lorrera.app.utils.Analytics;
import com.lorrera.app.utils.KeyboardUtils;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.views.CustomFontEditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;

public class SignInEmailFragment extends BaseFragment {

    /**
     * A tap only counts if it comes within one second of the previous tap; see onSingleTapUp.
     */
    private static final int EMAIL_TAP_THRESHOLD = 10;
    private static final int ENDPOINT_TAP_THRESHOLD = 10;

    @BindView(R.id.sign_in_email_fragment_container) LinearLayout contentContainer;
    @BindView(R.id.sign_in_email_next_button) TextView nextButton;
    @BindView(R.id.sign_in_email_edit_text) CustomFontEditText emailEditText;
    @BindView(R.id.text_input_layout) TextInputLayout emailTextLayout;

    @BindView(R.id.videos_scroll) ViewPager videoScrollView;
    @BindView(R.id.video_scroll_layout) ViewGroup videoScrollLayout;
    @BindView(R.id.email_sign_in_field_layout) ViewGroup emailFieldsLayout;
    @BindViews({R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4}) List<ImageView> pagingDots;

    private GestureDetectorCompat gestureDetector;
    private InputMethodManager inputMethodManager;
    /**
     * Built once per view in setupEndpointDialog and only shown, never rebuilt, by the left-half
     * tap gesture.
     */
    private android.support.v7.app.AlertDialog endpointDialog;
    private int endpointTapCount;
    private int emailTapCount;
    /**
     * Zero until the first tap, which lets the first tap count even though the one-second window
     * has no earlier tap.
     */
    private long lastTapTime;
    
    @Nullable
    public Set<String> publicEmailDomains;

    /**
     * The arguments bundle is always set but empty, so onViewCreated prefills the field only if a
     * caller later adds an "email" entry.
     */
    public static SignInEmailFragment newInstance() {
        Bundle args = new Bundle();

        SignInEmailFragment fragment = new SignInEmailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailTapCount = 0;
        loadPublicEmailDomains();
    }
    
    private void loadPublicEmailDomains() {
        // defer postpones the blocking download until subscription, so it runs on the network
        // scheduler and not on the calling main thread.
        Observable.defer(new Func0<Observable<Set<String>>>() {
            @Override
            public Observable<Set<String>> call() {
                return fetchPublicEmailDomains();
            }

            public Observable<Set<String>> fetchPublicEmailDomains() {
                Set<String> publicEmailsSet = new HashSet<>();
                try {
                    // Reads the list as plain text, one domain per line, and adds each line to the
                    // set exactly as read, without trimming.
                    URL url = new URL(ApiClients.publicEmailsUrl());
                    InputStream in = url.openStream();
                    InputStreamReader isr = new InputStreamReader(in);
                    BufferedReader br = new BufferedReader(isr);
                    // The first line is a header
                    String line = br.readLine();
                    while ((line=br.readLine()) != null) {
                        publicEmailsSet.add(line);
                    }
                } catch (IOException e) {
                    // Any read failure becomes a RuntimeException, which Rx passes to onError
                    // below; the fragment then just logs a warning.
                    throw new RuntimeException("IO Exception on fetching public emails");
                }

                return Observable.just(publicEmailsSet);
            }
        }).subscribeOn(RemoteRepository.networkScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .cache()
                .subscribe(new Subscriber<Set<String>>() {
                    @Override public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        Logger.warn("Failed to get public work emails");
                    }

                    @Override
                    public void onNext(Set<String> publicEmailDomains) {
                        setPublicEmailDomains(publicEmailDomains);
                    }
                    
                    public void setPublicEmailDomains(Set<String> publicEmailDomains) {
                        SignInEmailFragment.this.publicEmailDomains = publicEmailDomains;
                    }
                });
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_email_layout, container, false);
        ButterKnife.bind(this, view);

        // Any stored base URL other than the production one turns the next button red, relabels it
        // and lets it wrap its text, so a non-production backend is easy to notice.
        if (!PreferenceUtils.getBaseUrl(getActivity()).equals("https://api.clipcast.example")) {
            nextButton.setBackgroundColor(Color.RED);
            nextButton.setText("Sign in to non-production Clipcast instance");
            ViewGroup.LayoutParams led = nextButton.getLayoutParams();
            led.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            nextButton.setLayoutParams(led);
        }

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // The params objects are the views' own and are changed in place before the first layout
        // pass, so the new sizes apply without calling setLayoutParams. Example: a 1080x1920
        // screen gives a 1080x1080 video square and a 1080x840 email area below it.
        ViewGroup.LayoutParams videoParams = videoScrollLayout.getLayoutParams();
        videoParams.height = screenWidth;
        videoParams.width = screenWidth;

        ViewGroup.LayoutParams emailParams = emailFieldsLayout.getLayoutParams();
        emailParams.height = screenHeight - screenWidth;
        emailParams.width = screenWidth;

        // Each entry is {caption, asset video path}; position in this list is also the page index
        // and the index into frameIds and pagingDots, so the three lists must stay the same length
        // and order.
        final List<List<String>> tutorialItems = Arrays.asList(
                Arrays.asList("Welcome to Clipcast, a video app for work.",
                        "file:///android_asset/tut1.mp4"),
                Arrays.asList("Get comfortable with video for daily communication.",
                        "file:///android_asset/tut3.mp4"),
                Arrays.asList("Watch videos with automatic transcriptions.",
                        "file:///android_asset/tut2.mp4"),
                Arrays.asList("Show off your culture and have fun with your team.",
                        "file:///android_asset/tut4.mp4")
        );
        final List<Integer> frameIds = Arrays.asList(
                R.drawable.tut1_frame,
                R.drawable.tut2_frame,
                R.drawable.tut3_frame,
                R.drawable.tut4_frame
        );

        // A limit equal to the page count keeps every tutorial page instantiated once created, so
        // swiping back does not re-inflate and reload videos.
        videoScrollView.setOffscreenPageLimit(tutorialItems.size());

        videoScrollView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The position passed here is the page at the left edge while dragging. Example:
                // during a swipe from page 1 to page 2 the dot stays on 1 until page 2 fully
                // settles.
                updatePagingDots(i);
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return tutorialItems.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough here and destroyItem can cast the key back to a View.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Logger.info("Instatiating item at {}", position);

                List<String> item = tutorialItems.get(position);
                String message = item.get(0);
                String videoPath = item.get(1);

                SignInVideoView signInVideoView = (SignInVideoView) LayoutInflater.from(getContext())
                        .inflate(R.layout.sign_in_video_item, container, false);
                container.addView(signInVideoView);
                signInVideoView.setPlaceholder(frameIds.get(position));
                signInVideoView.setVideo(message, videoPath);
                return signInVideoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };

        videoScrollView.setAdapter(adapter);

        return view;
    }

    /**
     * Marks only the dot whose index equals the page position; any index outside 0..3 leaves all
     * four dots unselected.
     */
    private void updatePagingDots(int i) {
        for (int j = 0; j < pagingDots.size(); j++) {
            ImageView dot = pagingDots.get(j);
            if (j == i) {
                dot.setImageResource(R.drawable.selected_dot);
            } else {
                dot.setImageResource(R.drawable.unselected_dot);
            }
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null && getArguments().containsKey("email")) {
            emailEditText.setText(getArguments().getString("email"));
        }

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Only the keyboard's Go action with a valid address is handled. It posts directly,
        // without the public-domain confirmation or analytics step of nextButtonClick. Returning
        // false otherwise leaves the action to default handling.
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;

                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (emailEditText.getText() != null && StringUtils.isEmail(emailEditText.getText())) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        EventBus.getInstance().post(new SignInEmailEvent(emailEditText.getText().toString().trim()));
                        consumed = true;
                    }
                }

                return consumed;
            }
        });

        // Both helpers need the activity and the bound views, which is why they run here rather
        // than in onCreate.
        setupEndpointDialog();
        setupGestureDetector();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen starts the hidden email-tap count over, so taps made before
        // leaving do not carry over.
        emailTapCount = 0;
    }

    @OnClick(R.id.sign_in_email_next_button)
    void nextButtonClick() {
        final String email = emailEditText.getText().toString().trim();

        if (StringUtils.isEmail(email)) {
            // Takes the text after the first "@" as the domain; it is compared against the
            // downloaded set exactly, with its case as typed.
            final String emailDomain = email.split("@")[1];
            
            // If emailDomain is public, ask to confirm
            if (this.publicEmailDomains != null && emailDomain != null && this.publicEmailDomains.contains(emailDomain)) {
                
                // "Change email" clears the field; "Use this" posts the event. Dismissing the
                // dialog any other way does neither.
                new android.support.v7.app.AlertDialog.Builder(getContext())
                        .setNegativeButton(getString(R.string.change_email), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                emailEditText.setText("");
                            }
                        })
                        .setPositiveButton(getString(R.string.use_this),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventBus.getInstance().post(new SignInEmailEvent(email));
                            }
                        })
                        .setTitle(R.string.work_email_dialog_title)
                        .setMessage(R.string.work_email_dialog_message)
                        .show();
                
            // All is good!
            } else {
                // The analytics step is recorded only on this direct path, not when the address
                // goes through the public-domain confirmation.
                Analytics.trackOnboardingStep(getContext(), OnboardingEvent.OnboardingStep.INPUT_EMAIL, null, null);
                EventBus.getInstance().post(new SignInEmailEvent(email));
            }
        } else {
            showError("Please enter a valid email.");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard from whichever view holds focus, which may be outside this fragment;
        // with no focused view there is nothing to hide, and only a warning is logged.
        if (getActivity().getCurrentFocus() != null) {
            KeyboardUtils.hideKeyboardFromView(getActivity().getCurrentFocus());
        } else {
            Logger.warn("Current focus was null");
        }
    }

    @OnTextChanged(R.id.sign_in_email_edit_text)
    void onEmailTextChanged(CharSequence text) {
        // The button is enabled as soon as the text is non-blank; full address validation happens
        // only on click.
        nextButton.setEnabled(!StringUtils.isNullOrBlank(text != null ? text.toString() : ""));
    }

    @OnTouch(R.id.sign_in_email_fragment_container)
    boolean onTouch(MotionEvent event) {
        // Every container touch goes through the detector; the detector's onDown returns true, so
        // this returns true for the down event and the later up events reach onSingleTapUp.
        return gestureDetector.onTouchEvent(event);
    }

    private void setupEndpointDialog() {
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.splash_endpoint_change_dialog_layout, null);

        final CustomFontEditText endpointEditView = (CustomFontEditText) dialogLayout.findViewById(R.id.endpoint_change_custom_url_text);
        TextView productionEndpointTextView = (TextView) dialogLayout.findViewById(R.id.endpoint_change_production_radiobutton_text);
        TextView stagingEndpointTextView = (TextView) dialogLayout.findViewById(R.id.endpoint_change_staging_radiobutton_text);
        final RadioGroup radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.endpoint_change_radio_group);
        final RadioButton productionEndpoint = (RadioButton) dialogLayout.findViewById(R.id.endpoint_change_production);
        final RadioButton stagingEndpoint = (RadioButton) dialogLayout.findViewById(R.id.endpoint_change_staging);
        final RadioButton customEndpoint = (RadioButton) dialogLayout.findViewById(R.id.endpoint_change_custom_url);

        // Tapping the custom URL field, or either text label, checks the matching radio button, so
        // labels work as part of their options.
        endpointEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customEndpoint.setChecked(true);
            }
        });

        productionEndpointTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productionEndpoint.setChecked(true);
            }
        });

        stagingEndpointTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stagingEndpoint.setChecked(true);
            }
        });

        FragmentActivity activity = getActivity();
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK applies whichever option is checked; Cancel only closes the dialog.
                if (radioGroup == null) return;
                applyEndpointSelection(radioGroup, endpointEditView);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setView(dialogLayout);
        endpointDialog = builder.create();
        //noinspection ConstantConditions
        endpointDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Builds the new base URL from the checked option and, if one was chosen, shows it in a toast
     * and restarts the app with it. If no option is checked, no case matches and endpoint stays
     * null.
     */
    private void applyEndpointSelection(RadioGroup radioGroup, CustomFontEditText endpointEditView) {
        String endpoint = null;

        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.endpoint_change_custom_url:
                endpoint = endpointEditView.getText().toString().trim();
                if (!endpoint.startsWith("http://") && !endpoint.startsWith("https://")) {
                    endpoint = "http://" + endpoint;
                }
                if (!endpoint.endsWith("/")) {
                    endpoint = endpoint + "/";
                }
                break;
            case R.id.endpoint_change_production:
                endpoint = "https://api.clipcast.example";
                break;
            case R.id.endpoint_change_staging:
                endpoint = "https://edge-staging.clipcast.example";
                break;
        }

        if (StringUtils.isNotBlank(endpoint)) {

            String message = "Setting URL to: " + endpoint;
            Logger.infoObject(this, message);
            ToastModel.newBuilder()
                    .setText(message)
                    .build()
                    .show(getContext());

            // The restart is started before this activity finishes, so the new instance is
            // launched while this one is still alive.
            BootstrapActivity.restartAppFresh(getActivity(), endpoint);
            getActivity().finish();
        }
    }

    private void setupGestureDetector() {
        gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap more than a second after the previous one resets both counters and is
                // itself not counted; it only restarts the clock. Example: nine quick taps, a
                // two-second pause, then one tap leaves the count at 0, so ten more quick taps are
                // needed.
                if ((System.currentTimeMillis() - lastTapTime > 1000) && lastTapTime != 0) {
                    endpointTapCount = 0;
                    emailTapCount = 0;
                    lastTapTime = System.currentTimeMillis();
                } else {
                    lastTapTime = System.currentTimeMillis();

                    // The half is judged by the tap's x position against half the container's
                    // width.
                    if (e.getX() < contentContainer.getWidth() / 2) {
                        endpointTapCount++;
                        if (endpointTapCount >= ENDPOINT_TAP_THRESHOLD) {
                            endpointDialog.show();
                            endpointTapCount = 0;
                        }

                        Logger.infoObject(this, "Endpoint tap");
                    } else {
                        final String email = emailEditText.getText().toString().trim();

                        // Taps on the right half count only while the field holds text; a tap with
                        // an empty field sets the count back to zero.
                        if (StringUtils.isNullOrEmpty(email)) {
                            emailTapCount = 0;
                        } else {
                            emailTapCount++;
                        }

                        // The event carries the trimmed field text, and the count restarts so
                        // another ten taps are needed for the next event.
                        if (!StringUtils.isNullOrEmpty(email) && emailTapCount >= EMAIL_TAP_THRESHOLD) {
                            EventBus.getInstance().post(new EmailTapEvent(emailEditText.getText().toString().trim()));
                            emailTapCount = 0;
                        }

                        Logger.infoObject(this, "Email tap");
                    }
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls and flings are not consumed, so only discrete taps drive the counters.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    /**
     * Uses the framework dialog, not the support-library one used elsewhere in this fragment, and
     * its only button just dismisses it.
     */
    public void showError(String errorMessage) {
        new AlertDialog.Builder(getContext())
                .setTitle("Error")
                .setMessage(errorMessage)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
