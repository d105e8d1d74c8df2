// A 20 second movie: the title, three moments, three route points and the ending.
var timelineLogic = {length: 20, title: 3, ending: 3, moments: 3, routePoints: 3};
