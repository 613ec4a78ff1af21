/*
 * Builds bottom-anchored popup pickers on wheel views and writes the chosen vehicle value or range
 * into a caller's TextView. Each picker method inflates the action_sheet layout, adds one or two
 * WheelViews to its "conteneur" container, shows a modal PopupWindow at full width and half the
 * given height, and wires the ok button to write the result and dismiss. Range pickers share one
 * adapter between two wheels, parse both picks as ints, and show a toast instead of closing when
 * the first exceeds the second. The popup, the bare picker's wheel, the ok/annuler buttons and the
 * click SoundPool are static, so each new picker or instance replaces what the previous one stored
 * there.
 */
package com.rendalin.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rendalin.activities.R;
import com.rendalin.widget.wheelview.ArrayWheelAdapter;
import com.rendalin.widget.wheelview.OnWheelChangedListener;
import com.rendalin.widget.wheelview.WheelView;

import java.util.Date;

public class UiActionSheet {
    /**
     * The fixed arrays are the choices of the single-list pickers. anne_matriculation, liste_prix
     * and liste_km are filled at call time. A wheel's current item is used directly as an index
     * into its array, so wheel order is array order.
     */
    private String[] anne_matriculation, liste_carburant = {"BioEthanol", "Diesel", "Electrique", "Essence",
            "Gaz", "GNV", "GPL", "Hybridue",
            "Hydrogène"}, liste_puissance = {"2 chevaux", "3 chevaux", "4 chevaux", "5 chevaux"},
            liste_couleur = {"Rouge", "Noir", "Gris", "Bleu", "Blanc", "Vert", "Jaune"},
            liste_transmission = {"Manuelle", "Semi automatique", "Automatique"},
            liste_place = {"2", "3", "5", "7", "9"}, liste_prix, liste_km;
    /**
     * Only the two setOnePickerView overloads assign these; the other pickers declare a local ok
     * that hides this field.
     */
    public static Button annuler, ok;

    /**
     * Used to inflate layouts, build wheels and adapters, show toasts and load the click sound.
     */
    Context context;
    /**
     * Full popup width and reference height from the constructor; popups use height / 2, and range
     * pickers give each wheel width / 2.
     */
    int width, height;
    /**
     * Replaced by every picker method. Each ok or annuler listener calls dismiss on whatever this
     * field holds when it is clicked, not on the popup it was created with.
     */
    public static PopupWindow pw;
    /**
     * Holds the last value confirmed by any single-list picker (power, colour, transmission, seats
     * or fuel).
     */
    private String selectedValue;
    /**
     * Read and written only through the accessors below; no picker touches these.
     */
    private String Marque;
    private String Model;

    /**
     * Id returned by the SoundPool load in the constructor and passed to every play call in
     * playSound.
     */
    private static int clickSoundId;

    private static SoundPool soundPool;
    /**
     * Set only by setOnePickerView(String[]), which attaches no listener to ok, so the selection
     * there can only be read through this field.
     */
    public static WheelView wheel;
    private boolean scrolling = false;

    /**
     * w and h are in whatever units the caller passes. The popup uses w as its width and h / 2 as
     * its height.
     */
    public UiActionSheet(Context ctx, int w, int h) {
        liste_prix = new String[300];
        liste_km = new String[1000];
        context = ctx;
        height = h;
        width = w;
        // Up to 5 sounds can play at once, which is more than the 3 clicks playSound can start for
        // one change. The pool and the click id are static, so each new instance releases and
        // replaces those of the previous one.
        if (soundPool != null)
            soundPool.release();
        soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
        // SoundPool loads the sample asynchronously, so plays requested before loading finishes
        // may be silent.
        clickSoundId = soundPool.load(context, R.raw.click_sound, 1);
    }

    /**
     * Two wheels over the same kilometre list; confirming writes "entre X et Y" only when X is not
     * above Y.
     */
    public void setKm(final TextView txt) {
        // Fills liste_km with 0, 1000, …, 999000. The array was sized to 1000 in the constructor, so
        // this bound must stay equal to that size.
        for (int i = 0; i < 1000; i++) {
            liste_km[i] = (i * 1000) + "";
        }
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.action_sheet, null);
            LinearLayout conteneur = (LinearLayout) layout.findViewById(R.id.conteneur);
            final WheelView minWheel = new WheelView(context);
            final WheelView maxWheel = new WheelView(context);
            // One adapter serves both wheels, so both index the same liste_km entries.
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, liste_km);
            minWheel.setViewAdapter(adapter);
            minWheel.setLayoutParams(new LayoutParams(width / 2, height / 2));
            conteneur.addView(minWheel);
            maxWheel.setViewAdapter(adapter);
            maxWheel.setLayoutParams(new LayoutParams(width / 2, height / 2));
            conteneur.addView(maxWheel);
            // The fourth argument makes the popup focusable, so it takes key input while shown.
            pw = new PopupWindow(layout, width, height / 2, true);
            pw.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
            // Local variable; it does not update the static ok field.
            Button ok = (Button) layout.findViewById(R.id.ok);
            ok.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    // Values are parsed back to ints so the comparison is numeric: "9000" against
                    // "10000" gives 9000 < 10000, while a string comparison would put "9000" after
                    // "10000".
                    int min = Integer.parseInt(liste_km[minWheel.getCurrentItem()]), max = Integer
                            .parseInt(liste_km[maxWheel.getCurrentItem()]);
                    // Equal picks pass: both wheels on 5000 give "entre 5000 et 5000" and close
                    // the popup. Min 5000 with max 3000 shows the toast and keeps the popup open.
                    if (min > max) {
                        Toast.makeText(context, "Veuillez choisir à nouveau l'intervalle", Toast.LENGTH_SHORT).show();
                    } else {
                        txt.setText("entre " + liste_km[minWheel.getCurrentItem()] + " et " + liste_km[maxWheel.getCurrentItem()]);
                        pw.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            // A failure while inflating or showing is only printed; the caller gets no signal and
            // the TextView is left unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Single full-width wheel over liste_puissance. Apart from setOnePickerView(String[]), this is
     * the only picker that plays click sounds while scrolling.
     */
    public void setPuissance(final TextView txt) {

        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.action_sheet, null);
            LinearLayout conteneur = (LinearLayout) layout.findViewById(R.id.conteneur);
            final WheelView picker = new WheelView(context);
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context,
                    liste_puissance);
            picker.setViewAdapter(adapter);
            picker.setLayoutParams(new LayoutParams(width, height / 2));
            conteneur.addView(picker);
            pw = new PopupWindow(layout, width, height / 2, true);
            pw.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
            Button ok = (Button) layout.findViewById(R.id.ok);
            ok.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    // Overwrites selectedValue, which every single-list picker shares, so it holds
                    // only the most recent confirmation.
                    selectedValue = liste_puissance[picker.getCurrentItem()];
                    txt.setText(selectedValue);
                    pw.dismiss();
                }
            });
            // Each wheel change passes the steps moved to playSound, one click a step, at most three.
            picker.addChangingListener(new OnWheelChangedListener() {

                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // The signed difference is passed on and playSound takes its absolute value:
                    // moving from item 1 to 4 gives 3, and from 4 to 1 gives -3; both play three
                    // clicks.
                    playSound(newValue - oldValue);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays sound for wheel items scrolling
     */
    private void playSound(int nicksChanged) {
        // A jump of 7 items plays 3 clicks, one item plays 1, and a change of 0 plays none.
        int sounds = Math.min(3, Math.abs(nicksChanged));
        for (int i = 0; i < sounds; i++) {
            // Left and right volume 0.03, priority 0, loop 0 so each click plays once, rate 1 for
            // normal speed.
            soundPool.play(clickSoundId, 0.03f, 0.03f, 0, 0, 1);
        }
    }

    /**
     * Same flow as setPuissance over liste_couleur, without scroll sounds.
     */
    public void setCouleur(final TextView txt) {

        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.action_sheet, null);
            LinearLayout conteneur = (LinearLayout) layout.findViewById(R.id.conteneur);
            final WheelView picker = new WheelView(context);
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context,
                    liste_couleur);
            picker.setViewAdapter(adapter);
            picker.setLayoutParams(new LayoutParams(width, height / 2));
            conteneur.addView(picker);
            pw = new PopupWindow(layout, width, height / 2, true);
            pw.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
            Button ok = (Button) layout.findViewById(R.id.ok);
            ok.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    selectedValue = liste_couleur[picker.getCurrentItem()];
                    txt.setText(selectedValue);
                    pw.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Range picker over a caller-supplied array. Every entry must parse as an int; parseInt runs
     * in the click handler, outside the try, so a non-numeric entry throws when ok is pressed
     * rather than being caught here.
     */
    public void setTwoPickerView(final TextView txt, String[] data) {
        Date d = new Date();
        int annee = (d.getYear() + 1900), j = 0;
        anne_matriculation = new String[annee - 1950 + 1];
        for (int i = 1950; i <= annee; i++) {
            anne_matriculation[j] = i + "";
            j++;
        }
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.action_sheet, null);
            LinearLayout conteneur = (LinearLayout) layout.findViewById(R.id.conteneur);
            final WheelView wheel1 = new WheelView(context);
            final WheelView wheel2 = new WheelView(context);

            // Both wheels share this adapter over data, so both offer the same entries.
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, data);
            wheel1.setViewAdapter(adapter);

            wheel1.setLayoutParams(new LayoutParams(width / 2, height / 2));
            conteneur.addView(wheel1);
            wheel2.setViewAdapter(adapter);
            wheel2.setLayoutParams(new LayoutParams(width / 2, height / 2));
            conteneur.addView(wheel2);
            pw = new PopupWindow(layout, width, height / 2, true);
            pw.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
            Button ok = (Button) layout.findViewById(R.id.ok);
            ok.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    // The numbers compared and shown are read from data by wheel position.
                    int min = Integer.parseInt(data[wheel1.getCurrentItem()]), max = Integer
                            .parseInt(data[wheel2.getCurrentItem()]);
                    // If the first wheel's value is above the second's, the toast shows and the
                    // popup stays open; equal values pass.
                    if (min > max) {
                        Toast.makeText(context, "Veuillez choisir à nouveau l'intervalle", Toast.LENGTH_SHORT).show();
                    } else {
                        txt.setText("entre " + data[wheel1.getCurrentItem()] + " et "
                                + data[wheel2.getCurrentItem()]);
                        pw.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single wheel over any strings; the picked entry is written to txt exactly as it stands, with
     * no parsing. This overload also stores its button in the static ok field.
     */
    public void setOnePickerView(final TextView txt, final String[] data) {
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.action_sheet, null);
            LinearLayout conteneur = (LinearLayout) layout.findViewById(R.id.conteneur);
            final WheelView wheel = new WheelView(context);
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, data);
            wheel.setViewAdapter(adapter);
            wheel.setLayoutParams(new LayoutParams(width, height / 2));
            conteneur.addView(wheel);
            pw = new PopupWindow(layout, width, height / 2, true);
            pw.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
            // Assigns the static field, replacing any button stored by an earlier picker.
            ok = (Button) layout.findViewById(R.id.ok);
            ok.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    txt.setText(data[wheel.getCurrentItem()]);
                    pw.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the wheel and wires only annuler and the scroll sound. ok gets no listener here, and
     * the chosen item is reachable only through the static wheel and ok fields.
     */
    public void setOnePickerView(final String[] data) {
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.action_sheet, null);
            LinearLayout conteneur = (LinearLayout) layout.findViewById(R.id.conteneur);
            // Assigns the static wheel field rather than a local variable.
            wheel = new WheelView(context);
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, data);
            wheel.setViewAdapter(adapter);
            wheel.setLayoutParams(new LayoutParams(width, height / 2));
            conteneur.addView(wheel);
            pw = new PopupWindow(layout, width, height / 2, true);
            // Set before showAtLocation because PopupWindow applies an animation style only when
            // the popup is next shown.
            pw.setAnimationStyle(R.style.AnimationPopup);
            pw.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
            ok = (Button) layout.findViewById(R.id.ok);
            // annuler gets a listener only in this overload; the other pickers leave it unwired.
            annuler = (Button) layout.findViewById(R.id.annuler);
            annuler.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    pw.dismiss();
                }
            });

            // Same click feedback as setPuissance: one click per item moved, at most three.
            wheel.addChangingListener(new OnWheelChangedListener() {
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    playSound(newValue - oldValue);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as setCouleur, over liste_transmission.
     */
    public void setTransmission(final TextView txt) {

        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.action_sheet, null);
            LinearLayout conteneur = (LinearLayout) layout.findViewById(R.id.conteneur);
            final WheelView picker = new WheelView(context);
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context,
                    liste_transmission);
            picker.setViewAdapter(adapter);
            picker.setLayoutParams(new LayoutParams(width, height / 2));
            conteneur.addView(picker);
            pw = new PopupWindow(layout, width, height / 2, true);
            pw.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
            Button ok = (Button) layout.findViewById(R.id.ok);
            ok.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    selectedValue = liste_transmission[picker.getCurrentItem()];
                    txt.setText(selectedValue);
                    pw.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same single-wheel flow, offering the liste_place values.
     */
    public void setporte(final TextView txt) {

        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.action_sheet, null);
            LinearLayout conteneur = (LinearLayout) layout.findViewById(R.id.conteneur);
            final WheelView picker = new WheelView(context);
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context,
                    liste_place);
            picker.setViewAdapter(adapter);
            picker.setLayoutParams(new LayoutParams(width, height / 2));
            conteneur.addView(picker);
            pw = new PopupWindow(layout, width, height / 2, true);
            pw.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
            Button ok = (Button) layout.findViewById(R.id.ok);
            ok.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    selectedValue = liste_place[picker.getCurrentItem()];
                    txt.setText(selectedValue);
                    pw.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same single-wheel flow, over liste_carburant.
     */
    public void setCarburant(final TextView txt) {

        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.action_sheet, null);
            LinearLayout conteneur = (LinearLayout) layout.findViewById(R.id.conteneur);
            final WheelView carburant = new WheelView(context);
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context,
                    liste_carburant);
            carburant.setViewAdapter(adapter);
            carburant.setLayoutParams(new LayoutParams(width, height / 2));
            conteneur.addView(carburant);
            pw = new PopupWindow(layout, width, height / 2, true);
            pw.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
            Button ok = (Button) layout.findViewById(R.id.ok);
            ok.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    // Stored in the shared selectedValue as well as shown in txt.
                    selectedValue = liste_carburant[carburant.getCurrentItem()];
                    txt.setText(selectedValue);
                    pw.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two-wheel range flow as setKm, over liste_prix.
     */
    public void setPrix(final TextView txt) {
        // Fills liste_prix with 0, 1000, …, 299000. The bound has to match the 300 used when the
        // constructor allocated the array.
        for (int i = 0; i < 300; i++) {
            liste_prix[i] = (i * 1000) + "";
        }
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.action_sheet, null);
            LinearLayout conteneur = (LinearLayout) layout.findViewById(R.id.conteneur);
            final WheelView minWheel = new WheelView(context);
            final WheelView maxWheel = new WheelView(context);
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context,
                    liste_prix);
            minWheel.setViewAdapter(adapter);
            minWheel.setLayoutParams(new LayoutParams(width / 2, height / 2));
            conteneur.addView(minWheel);
            maxWheel.setViewAdapter(adapter);
            maxWheel.setLayoutParams(new LayoutParams(width / 2, height / 2));
            conteneur.addView(maxWheel);
            pw = new PopupWindow(layout, width, height / 2, true);
            pw.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
            Button ok = (Button) layout.findViewById(R.id.ok);
            ok.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    // Numeric comparison: min 45000 and max 120000 give "entre 45000 et 120000",
                    // while min 120000 and max 45000 show the toast.
                    int min = Integer.parseInt(liste_prix[minWheel.getCurrentItem()]), max = Integer
                            .parseInt(liste_prix[maxWheel.getCurrentItem()]);
                    if (min > max) {
                        Toast.makeText(context, "Veuillez choisir à nouveau l'intervalle", Toast.LENGTH_SHORT).show();
                    } else {
                        txt.setText("entre " + liste_prix[minWheel.getCurrentItem()] + " et "
                                + liste_prix[maxWheel.getCurrentItem()]);
                        pw.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Range picker over registration years, rebuilt on every call so the list ends at the device's
     * current year.
     */
    public void setImatriculation(final TextView txt) {
        Date d = new Date();
        // Date.getYear counts years from 1900, so adding 1900 gives the calendar year.
        int annee = (d.getYear() + 1900), j = 0;
        // The array holds every year from 1950 through annee inclusive, hence the + 1. A current
        // year Y gives Y − 1950 + 1 entries, with index 0 holding "1950".
        anne_matriculation = new String[annee - 1950 + 1];
        for (int i = 1950; i <= annee; i++) {
            anne_matriculation[j] = i + "";
            j++;
        }
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.action_sheet, null);
            LinearLayout conteneur = (LinearLayout) layout.findViewById(R.id.conteneur);
            final WheelView minWheel = new WheelView(context);
            final WheelView maxWheel = new WheelView(context);
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context,
                    anne_matriculation);
            minWheel.setViewAdapter(adapter);
            minWheel.setLayoutParams(new LayoutParams(width / 2, height / 2));
            conteneur.addView(minWheel);
            maxWheel.setViewAdapter(adapter);
            maxWheel.setLayoutParams(new LayoutParams(width / 2, height / 2));
            conteneur.addView(maxWheel);
            pw = new PopupWindow(layout, width, height / 2, true);
            pw.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
            Button ok = (Button) layout.findViewById(R.id.ok);
            ok.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    // Both picks are year strings built above, so parseInt always succeeds here.
                    // Choosing the same year on both wheels is accepted.
                    int min = Integer.parseInt(anne_matriculation[minWheel.getCurrentItem()]), max = Integer
                            .parseInt(anne_matriculation[maxWheel.getCurrentItem()]);
                    if (min > max) {
                        Toast.makeText(context, "Veuillez choisir à nouveau l'intervalle", Toast.LENGTH_SHORT).show();
                    } else {
                        txt.setText("entre " + anne_matriculation[minWheel.getCurrentItem()] + " et "
                                + anne_matriculation[maxWheel.getCurrentItem()]);
                        pw.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain accessor for Marque, which nothing else in the class reads or sets.
     */
    public String getMarque() {
        return Marque;
    }

    public void setMarque(String marque) {
        Marque = marque;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

}
