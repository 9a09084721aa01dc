/*
 * Binds ModelRutaCercana items to rows that each hold a checkbox labelled with the route number, a
 * track button and a show/hide label. Checking a row writes the model's pintar flag, redraws the
 * list and reports the whole list with that index through ReturnToPrincipal. The track button
 * passes the route number to ReturnToRastear.
 */
package colm.localhost.redqtime.base.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import colm.localhost.redqtime.R;

import java.util.ArrayList;

public class RutasCercanasAdapter extends ArrayAdapter<ModelRutaCercana> {

    Context mContext;
    /**
     * Overwritten on each getView call with the views of the row currently being bound, so they
     * only refer to that row during the call.
     */
    Button btnRastrear;
    TextView txtMostrar;
    public interface ReturnToPrincipal {
        void change(ArrayList<ModelRutaCercana> rutas, int position);

    }

    public interface ReturnToRastear{
        void rastrear(String routeNumber);

    }

    ReturnToPrincipal returnToPrincipal;
    ReturnToRastear returnToRastear;

    // View lookup cache
    private static class ViewHolder {
        CheckBox ruta;
    }

    /**
     * Returns the list given to the constructor, so changes made through it reach the same model
     * objects.
     */
    public ArrayList<ModelRutaCercana> getItems() {
        return dataSet;
    }

    private ArrayList<ModelRutaCercana> dataSet;

    public RutasCercanasAdapter(ArrayList<ModelRutaCercana> data, Context context, ReturnToPrincipal returnToPrincipal,ReturnToRastear returnToRastear) {
        super(context, R.layout.item_list, data);
        this.dataSet = data;
        this.mContext = context;
        this.returnToPrincipal = returnToPrincipal;
        this.returnToRastear = returnToRastear;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_list, parent, false);

            viewHolder.ruta = (CheckBox) convertView.findViewById(R.id.cbNumberRuta);

            convertView.setTag(viewHolder);
            btnRastrear=(Button) convertView.findViewById(R.id.btnRastrear);
            txtMostrar=(TextView) convertView.findViewById(R.id.txtMostrar);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            btnRastrear=(Button) convertView.findViewById(R.id.btnRastrear);
            txtMostrar=(TextView) convertView.findViewById(R.id.txtMostrar);

        }
        btnRastrear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    returnToRastear.rastrear(getItems().get(position).getNumeroDeRuta());

            }
        });

        // The listener is removed before setChecked, because on a recycled row the previous
        // listener would otherwise fire with the old row's position.
        viewHolder.ruta.setOnCheckedChangeListener(null);
        viewHolder.ruta.setChecked(getItems().get(position).isPintar());
        // The label's tag holds the row's pintar value and later selects its text.
        txtMostrar.setTag(getItems().get(position).isPintar());
        // The position stored here lets the shared listener find which model to update.
        viewHolder.ruta.setTag(position);// so we can tell which is clicked
        viewHolder.ruta.setText(getItems().get(position).getNumeroDeRuta());
        viewHolder.ruta
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        final int getPosition = (Integer) buttonView.getTag();
                        if (buttonView.isChecked()) {
                            getItems().get(getPosition).setPintar(true);
                            notifyDataSetChanged();
                        } else {
                            getItems().get(getPosition).setPintar(false);
                            notifyDataSetChanged();
                        }
                        // The list is rebound before the callback, so each row's label already
                        // matches its flag.
                        returnToPrincipal.change(getItems(),getPosition);
                    }
                });
        final ViewHolder holder = viewHolder;
        // Tapping the label toggles the checkbox, which runs the checked-change listener above.
        // For example, a hidden row reads "Mostrar"; a tap checks the box, sets pintar to true and
        // redraws the row as "Ocultar".
        txtMostrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.ruta.isChecked()){
                    holder.ruta.setChecked(false);
                }else{

                    holder.ruta.setChecked(true);
                }
            }
        });
        if(txtMostrar.getTag().equals(true)){
            txtMostrar.setText("Ocultar");
        }else{
            txtMostrar.setText("Mostrar");
        }

        return convertView;

    }
}
