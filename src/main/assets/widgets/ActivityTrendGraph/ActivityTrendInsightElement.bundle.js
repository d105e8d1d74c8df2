/*
 * Daily activity insight element: steps or energy of each of the last daysToShow days as bars,
 * today on the right (data[0] is today). For energy, baseValue (the daily basal energy) is drawn
 * as a line.
 */
(function () {
    function div(parent, style, text) {
        var d = document.createElement('div');
        d.setAttribute('style', style);
        if (text !== undefined) {
            d.appendChild(document.createTextNode(text));
        }
        parent.appendChild(d);
        return d;
    }

    function ActivityTrendGraph(selector, size) {
        this.root = document.querySelector(selector) || document.body;
        this.width = size.width;
        this.height = size.height;
    }

    ActivityTrendGraph.getElementName = function (language) {
        return 'Daily activity';
    };

    ActivityTrendGraph.prototype.update = function (state) {
        var energy = state.selected === 'energyconsumption';
        var days = Math.min(state.daysToShow || 30, (state.data || []).length);
        var values = [];
        var max = energy && state.baseValue ? state.baseValue : 0;
        for (var i = days - 1; i >= 0; i--) {
            var v = state.data[i].activity || 0;
            values.push(v);
            max = Math.max(max, v);
        }

        this.root.innerHTML = '';
        var chartHeight = this.height - 50;
        var box = div(this.root, 'font-family:sans-serif;padding:8px 16px;position:relative;');
        var chart = div(box, 'height:' + chartHeight + 'px;display:flex;align-items:flex-end;position:relative;');
        for (var j = 0; j < values.length; j++) {
            var h = max > 0 ? Math.round(chartHeight * values[j] / max) : 0;
            div(chart, 'flex:1;margin:0 1px;height:' + h + 'px;background:' + (j === values.length - 1 ? '#2E9E44' : '#8BC34A') + ';');
        }
        if (energy && state.baseValue && max > 0) {
            div(chart, 'position:absolute;left:0;right:0;border-top:1px dashed #444444;bottom:' +
                Math.round(chartHeight * state.baseValue / max) + 'px;');
        }
        var today = values.length ? Math.round(values[values.length - 1]) : 0;
        div(box, 'font-size:11px;color:#666666;margin-top:4px;',
            days + ' days, today ' + today + (energy ? ' kcal' : ' steps'));
        return {today: today};
    };

    window.ActivityTrendGraph = ActivityTrendGraph;
})();
