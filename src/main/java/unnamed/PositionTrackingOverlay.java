package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvotia.renvotia_android_sdk.MapEngine.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgINavigationConstRefPtr;

/**
 * Instruction banner over the top of the map during a navigation: the step shown out of the total
 * and its floor, with buttons for the previous and next step (the controller moves the camera).
 * Views are built and changed on the UI thread; the controller calls come from the render thread.
 */
public class PositionTrackingOverlay implements NavigationOverlay {

    private Activity activity;
    private NavigationMapController controller;
    private VgMySurfaceView surfaceView;
    private FrameLayout container;
    private LinearLayout banner = null;
    private TextView instructionText = null;
    private volatile int currentIndex = -1;
    private volatile boolean visible = false;

    public PositionTrackingOverlay(Activity activity, NavigationMapController controller, VgMySurfaceView surfaceView, FrameLayout container) {
        this.activity = activity;
        this.controller = controller;
        this.surfaceView = surfaceView;
        this.container = container;
    }

    @Override
    public void notifyNewInstruction(VgINavigationConstRefPtr navigation, long instructionIndex) {
        currentIndex = (int) instructionIndex;
        // The controller holds the navigation these instructions come from.
        final String text = (controller != null && controller.navigation != null)
                ? (instructionIndex + 1) + "/" + controller.navigation.getNumInstructions()
                        + "  " + controller.navigation.getInstruction(instructionIndex).getLayer()
                : String.valueOf(instructionIndex + 1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buildBanner();
                if (instructionText != null) {
                    instructionText.setText(text);
                }
            }
        });
    }

    @Override
    public void show() {
        visible = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buildBanner();
                if (banner != null) {
                    banner.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void hide() {
        visible = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (banner != null) {
                    banner.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * Hides the banner once the controller has no navigation any more.
     */
    @Override
    public void onRefresh() {
        if (controller != null && controller.navigation == null) {
            currentIndex = -1;
            hide();
        }
    }

    @Override
    public void showNavigationInstruction(int index) {
        if (controller != null) {
            controller.showNavigationInstruction(index);
        }
    }

    @Override
    public void release() {
        final LinearLayout view = banner;
        final ViewGroup parent = container;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null && parent != null) {
                    parent.removeView(view);
                }
            }
        });
        banner = null;
        instructionText = null;
        controller = null;
        container = null;
    }

    private void runOnUiThread(Runnable r) {
        if (activity != null) {
            activity.runOnUiThread(r);
        }
    }

    /**
     * Builds the banner the first time it is needed; call on the UI thread.
     */
    private void buildBanner() {
        if (banner != null || container == null) {
            return;
        }
        banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setBackgroundColor(Color.argb(200, 0, 0, 0));
        banner.setVisibility(visible ? View.VISIBLE : View.GONE);
        banner.addView(stepButton("<", -1));
        instructionText = new TextView(activity);
        instructionText.setTextColor(Color.WHITE);
        instructionText.setGravity(Gravity.CENTER);
        banner.addView(instructionText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        banner.addView(stepButton(">", 1));
        container.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    private Button stepButton(String label, final int step) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int index = currentIndex + step;
                if (currentIndex < 0 || index < 0) {
                    return;
                }
                surfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        showNavigationInstruction(index);
                    }
                });
            }
        });
        return button;
    }
}
