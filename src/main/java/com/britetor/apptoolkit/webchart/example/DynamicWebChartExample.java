/*
 * Sample chart implementation that ignores its parameters and returns a vertical 3D bar chart of
 * random output figures. The chart shows five fruits as categories and three cities as series,
 * with the legend on and tooltips and URLs off. WebChartService can load it by class name through
 * the public no-argument constructor.
 */
package com.britetor.apptoolkit.webchart.example;

import com.britetor.apptoolkit.webchart.WebChartInterface;
import com.eibus.xml.nom.Document;

import java.util.Map;
import java.util.Random;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class DynamicWebChartExample implements WebChartInterface{
    
    static Document doc = new Document();
    
    /**
     * WebChartService creates instances with Class.newInstance, which needs this public
     * no-argument constructor.
     */
    public DynamicWebChartExample(){};
    /**
     * 
     * @return image
     */

    public JFreeChart generateImage(Map<String, String> parameters){
            // 生成数据集
            CategoryDataset dataset = getDataSet();
            // 创建一个JFreeChart
            JFreeChart chart = ChartFactory.createBarChart3D("fruit output", // 图表标题
                                                          "fruit", // 目录轴的显示标签
                                                          "output", // 数值轴的显示标签
                                                          dataset, // 数据集
                                                          PlotOrientation.VERTICAL, // 图像方向
                                                          true, // 是否显示图例
                                                          false, // 是否生成工具
                                                          false // 是否生成URL链接
            );
            // Every call builds a new chart from fresh data, so two requests show different bars.
            return chart;
    }
    
    /**
     * Creates a new Random on each call and fills 3 series by 5 categories, giving 15 bars. Each
     * value comes from nextInt(500), which is 0 to 499 inclusive.
     */
    private static CategoryDataset getDataSet() {
        Random rd = new Random();
         // 图表数据集对象
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        // Arguments are value, row key (a series, shown in the legend) and column key (a category
        // on the x axis).
        dataset.addValue(rd.nextInt(500),"Beijing", "apple");
        dataset.addValue(rd.nextInt(500),"Shanghai", "apple");
        dataset.addValue(rd.nextInt(500), "Guangzhou", "apple");
        dataset.addValue(rd.nextInt(500),"Beijing", "pear");
        dataset.addValue(rd.nextInt(500),"Shanghai", "pear");
        dataset.addValue(rd.nextInt(500), "Guangzhou", "pear");
        dataset.addValue(rd.nextInt(500),"Beijing", "grape");
        dataset.addValue(rd.nextInt(500),"Shanghai", "grape");
        dataset.addValue(rd.nextInt(500), "Guangzhou", "grape");
        dataset.addValue(rd.nextInt(500),"Beijing", "banana");
        dataset.addValue(rd.nextInt(500),"Shanghai", "banana");
        dataset.addValue(rd.nextInt(500), "Guangzhou", "banana");
        dataset.addValue(rd.nextInt(500),"Beijing", "lichee");
        dataset.addValue(rd.nextInt(500),"Shanghai", "lichee");
        dataset.addValue(rd.nextInt(500), "Guangzhou", "lichee");
        // Series and categories keep their insertion order, so the x axis reads apple, pear,
        // grape, banana, lichee.
        return dataset;
    }

}
