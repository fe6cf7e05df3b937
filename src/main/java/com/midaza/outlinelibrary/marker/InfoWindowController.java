/*
 * Coordinates a navigation marker and a product info window on a MapView. addNaviMarker puts the
 * marker on the map. setInfoWindow registers a button listener on the window. When the
 * add-to-chart button is pressed, that listener sets chartAdded, passes the item and screen point
 * to the ChartAddListener given at construction, and removes the window. After that,
 * setInfoWindowVisible does nothing, so this controller cannot show the window again.
 * setInfoWindowVisible has no effect before setInfoWindow.
 */
package com.midaza.outlinelibrary.marker;

import android.content.Context;

import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.view.MapView;
import com.midaza.outlinelibrary.bean.NaviBean;

public class InfoWindowController {

    private ProductInfoWindow infoWindow;
    private MapView mapView;
    private NaviMarkerView naviMarker;
    private static boolean overlayAdded = false;
    private boolean chartAdded = false;

    private String tag=InfoWindowController.class.getName();
    private Context context;
    private ChartAddListener chartListener;
    private Coordinate coordinate;

    public InfoWindowController(Context context, MapView mapView,Coordinate coordinate,ChartAddListener listener){
        this.mapView=mapView;
        this.context =context;
        this.coordinate =coordinate;
        this.chartListener = listener;
    }

    public void removeInfoWindow(){
        if(infoWindow!=null){
            mapView.removeOverlay(infoWindow);
        }
    }

    public void addNaviMarker(NaviMarkerView marker){
        naviMarker =marker;
        if(mapView!=null){
            mapView.addOverlay(marker);
            overlayAdded=true;
        }

    }

    public void setInfoWindow(ProductInfoWindow window){
        infoWindow=window;
        // chartAdded is set before the callback, so a setInfoWindowVisible(true) call made from
        // inside onAddToChart is ignored and the window is still removed afterwards.
        infoWindow.setOnAddToChartBtnClickListener(new ProductInfoWindow.ChartButtonListener() {
            @Override
            public void onAddToChart(NaviBean info, double[] screen) {
                chartAdded=true;
                chartListener.onAddToChart(info,screen);
                removeInfoWindow();

            }
        });

    }

    public void setInfoWindowVisible(boolean visible){
        // Once an item has been added, both show and hide requests are skipped; with no window
        // set, nothing happens either.
        if(!chartAdded){
            if(infoWindow!=null){
                if(visible){
                    if(mapView!=null){
                        mapView.addOverlay(infoWindow);
                    }
                }else{
                    removeInfoWindow();
                }

            }
        }

    }


    public interface ChartAddListener{
        public void onAddToChart(NaviBean info,double[] screen);
    }

}
